/*
 * Sets the zoom policy to FIT_PAGE, under which ZoomableViewportLayout takes the smaller of the
 * width and height ratios. It is enabled while a document is open.
 */
package ch.randelshofer.pdf.action;

import ch.randelshofer.pdf.JPDFFilePanel;
import ch.randelshofer.pdf.ZoomPolicy;

import java.awt.event.ActionEvent;

/**
 * Fits the page to the viewport.
 */
public class ViewZoomFitPageAction extends AbstractViewAction {
    public static final String ID = "view.zoom.fitPage";

    public ViewZoomFitPageAction(JPDFFilePanel panel) {
        super(panel, ID);
    }

    public void actionPerformed(ActionEvent evt) {
        panel.setZoomPolicy(ZoomPolicy.FIT_PAGE);
    }
}
