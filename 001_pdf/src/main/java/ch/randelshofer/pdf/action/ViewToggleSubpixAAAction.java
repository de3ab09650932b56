/*
 * Sets the panel's subpixel antialiasing flag to the opposite of its current value, so repeated
 * triggers alternate. It is enabled while the panel has a document.
 */
package ch.randelshofer.pdf.action;

import ch.randelshofer.pdf.JPDFFilePanel;

import java.awt.event.ActionEvent;

/**
 * Turns subpixel antialiasing on or off.
 */
public class ViewToggleSubpixAAAction extends AbstractViewAction {
    public static final String ID = "view.toggleSubpixAA";

    public ViewToggleSubpixAAAction(JPDFFilePanel panel) {
        super(panel, ID);
    }

    public void actionPerformed(ActionEvent evt) {
        panel.setSubpixAAEnabled(!panel.isSubpixAAEnabled());
    }
}
