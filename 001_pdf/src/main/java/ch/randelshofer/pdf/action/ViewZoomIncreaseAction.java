package ch.randelshofer.pdf.action;

import ch.randelshofer.pdf.JPDFFilePanel;
import ch.randelshofer.pdf.JPDFPagePanel;
import ch.randelshofer.pdf.ZoomPolicy;

import java.awt.event.ActionEvent;

/**
 * Shows the page at a fixed size: the current zoom factor times the factor of this action,
 * which zooms in when it is above 1 and out when it is below.
 */
public class ViewZoomIncreaseAction extends AbstractViewAction {
    public static final String INCREASE_ID = "view.zoom.increase";
    public static final String DECREASE_ID = "view.zoom.decrease";
    private final double factor;

    public ViewZoomIncreaseAction(JPDFFilePanel panel, double factor) {
        super(panel, factor > 1 ? INCREASE_ID : DECREASE_ID);
        this.factor = factor;
    }

    public void actionPerformed(ActionEvent evt) {
        JPDFPagePanel pagePanel = panel.getPagePanel();
        double zoomFactor = pagePanel.getZoomFactor() * factor;
        panel.setZoomPolicy(ZoomPolicy.FIXED_SIZE);
        pagePanel.setPreferredZoomFactor(zoomFactor);
    }
}
