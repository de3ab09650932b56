/*
 * Sets the zoom policy to FIT_HEIGHT, under which ZoomableViewportLayout scales by the viewport
 * extent's height over the page's rotated height. It is enabled while a document is open.
 */
package ch.randelshofer.pdf.action;

import ch.randelshofer.pdf.JPDFFilePanel;
import ch.randelshofer.pdf.ZoomPolicy;

import java.awt.event.ActionEvent;

/**
 * Fits the page to the height of the viewport.
 */
public class ViewZoomFitHeightAction extends AbstractViewAction {
    public static final String ID = "view.zoom.fitHeight";

    public ViewZoomFitHeightAction(JPDFFilePanel panel) {
        super(panel, ID);
    }

    public void actionPerformed(ActionEvent evt) {
        panel.setZoomPolicy(ZoomPolicy.FIT_HEIGHT);
    }
}
