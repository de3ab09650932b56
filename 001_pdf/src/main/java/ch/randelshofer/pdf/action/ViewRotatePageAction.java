/*
 * Turns the shown page a quarter turn clockwise through the page panel's rotate, which renders it
 * again. Like the base action, it is enabled while the panel has a document.
 */
package ch.randelshofer.pdf.action;

import ch.randelshofer.pdf.JPDFFilePanel;

import java.awt.event.ActionEvent;

/**
 * Turns the page by 90 degrees.
 */
public class ViewRotatePageAction extends AbstractViewAction {
    public static final String ID = "view.rotatePage";

    public ViewRotatePageAction(JPDFFilePanel panel) {
        super(panel, ID);
    }

    public void actionPerformed(ActionEvent evt) {
        panel.getPagePanel().rotate();
    }
}
