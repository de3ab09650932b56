/*
 * Sets the zoom policy to FIT_WIDTH, under which ZoomableViewportLayout scales by the viewport
 * extent's width over the page's rotated width. It is enabled while a document is open.
 */
package ch.randelshofer.pdf.action;

import ch.randelshofer.pdf.JPDFFilePanel;
import ch.randelshofer.pdf.ZoomPolicy;

import java.awt.event.ActionEvent;

/**
 * Fits the page to the width of the viewport.
 */
public class ViewZoomFitWidthAction extends AbstractViewAction {
    public static final String ID = "view.zoom.fitWidth";

    public ViewZoomFitWidthAction(JPDFFilePanel panel) {
        super(panel, ID);
    }

    public void actionPerformed(ActionEvent evt) {
        panel.setZoomPolicy(ZoomPolicy.FIT_WIDTH);
    }
}
