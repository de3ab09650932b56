/*
 * Each time the viewport is laid out, this picks the page panel's zoom factor from the zoom
 * policy, either the panel's preferred factor or the ratio of the viewport extent to the page's
 * rotated size in points. It then sets the view size to the panel's preferred size, grown to at
 * least the extent, and clamps the view position so that the viewport never shows past the view.
 * The policy is a plain field, so a new policy applies only at the next layout.
 */
package ch.randelshofer.pdf;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;

import javax.swing.JViewport;
import javax.swing.ViewportLayout;

/**
 * Lays out a JPDFPagePanel in a viewport: sets its zoom factor by the zoom policy, and makes
 * the view at least as large as the viewport, so that a smaller page is centred.
 */
public class ZoomableViewportLayout extends ViewportLayout {
    /**
     * FIXED_SIZE by default, so the panel's preferred zoom factor, 1.0 until it is set, is used
     * until another policy is chosen.
     */
    private ZoomPolicy zoomPolicy = ZoomPolicy.FIXED_SIZE;

    public ZoomPolicy getZoomPolicy() {
        return zoomPolicy;
    }

    /**
     * This does not lay out the viewport; the new policy takes effect at its next layout.
     */
    public void setZoomPolicy(ZoomPolicy newValue) {
        zoomPolicy = newValue;
    }

    @Override
    public void layoutContainer(Container parent) {
        JViewport vp = (JViewport) parent;
        // A viewport that uses this layout must hold a JPDFPagePanel or no view, or the cast
        // throws.
        JPDFPagePanel view = (JPDFPagePanel) vp.getView();
        if (view == null) {
            return;
        }
        Dimension extent = vp.getExtentSize();
        // The size is rotated, so after a quarter turn the fit ratios treat the page's height as
        // its width.
        Dimension page = view.getPageSize();
        // FIXED_SIZE applies even without a page or before the viewport has a size.
        if (zoomPolicy == ZoomPolicy.FIXED_SIZE) {
            view.setZoomFactor(view.getPreferredZoomFactor());
        } else if (page != null && extent.width > 0 && extent.height > 0) {
            // For example, an extent of 500 by 450 and a page of 200 by 300 points give fitWidth
            // 2.5 and fitHeight 1.5.
            double fitWidth = (double) extent.width / page.width;
            double fitHeight = (double) extent.height / page.height;
            switch (zoomPolicy) {
                case FIT_WIDTH:
                    view.setZoomFactor(fitWidth);
                    break;
                case FIT_HEIGHT:
                    view.setZoomFactor(fitHeight);
                    break;
                default:
                    // FIT_PAGE takes the smaller ratio so that the whole page fits: 1.5 in the
                    // example above.
                    view.setZoomFactor(Math.min(fitWidth, fitHeight));
                    break;
            }
        }
        // This already reflects the zoom factor just set, because the panel computes its preferred
        // size from that factor.
        Dimension size = view.getPreferredSize();
        size.width = Math.max(size.width, extent.width);
        size.height = Math.max(size.height, extent.height);
        Point position = vp.getViewPosition();
        // Keeps the position within 0 to size minus extent; for example, if the view height
        // shrinks to 600 with an extent of 450, a y of 400 becomes 150.
        position.x = Math.max(0, Math.min(position.x, size.width - extent.width));
        position.y = Math.max(0, Math.min(position.y, size.height - extent.height));
        vp.setViewSize(size);
        vp.setViewPosition(position);
    }
}
