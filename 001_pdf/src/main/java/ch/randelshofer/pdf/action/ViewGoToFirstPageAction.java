/*
 * Goes to page index 0. It is enabled only while a document is open and the current index is above
 * 0, and this is checked again on every property change of the panel.
 */
package ch.randelshofer.pdf.action;

import ch.randelshofer.pdf.JPDFFilePanel;

import java.awt.event.ActionEvent;

/**
 * Shows the first page of the document.
 */
public class ViewGoToFirstPageAction extends AbstractViewAction {
    public static final String ID = "view.goTo.firstPage";

    public ViewGoToFirstPageAction(JPDFFilePanel panel) {
        super(panel, ID);
    }

    @Override
    protected void updateEnabled() {
        // Disabled while page index 0 is already shown.
        setEnabled(panel.getPDF() != null && panel.getCurrentPageNumber() > 0);
    }

    public void actionPerformed(ActionEvent evt) {
        panel.setCurrentPageNumber(0);
    }
}
