package ch.randelshofer.pdf.action;

import ch.randelshofer.pdf.JPDFFilePanel;

import java.applet.AppletContext;
import java.awt.event.ActionEvent;

/**
 * Shows the document URL in a new window, through the applet context.
 */
public class ViewOpenInNewWindowAction extends AbstractViewAction {
    public static final String ID = "view.openInNewWindow";

    public ViewOpenInNewWindowAction(JPDFFilePanel panel) {
        super(panel, ID);
    }

    /**
     * Enables this action while the panel has a document URL.
     */
    @Override
    protected void updateEnabled() {
        setEnabled(panel.getDocumentURL() != null);
    }

    public void actionPerformed(ActionEvent evt) {
        AppletContext context = panel.getAppletContext();
        if (context != null && panel.getDocumentURL() != null) {
            context.showDocument(panel.getDocumentURL());
        }
    }
}
