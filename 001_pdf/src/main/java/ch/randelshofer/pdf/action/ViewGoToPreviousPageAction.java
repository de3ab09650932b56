/*
 * Moves one page back to the current 0-based index minus one. It is enabled only while a document
 * is open and that index is above 0.
 */
package ch.randelshofer.pdf.action;

import ch.randelshofer.pdf.JPDFFilePanel;

import java.awt.event.ActionEvent;

/**
 * Shows the previous page of the document.
 */
public class ViewGoToPreviousPageAction extends AbstractViewAction {
    public static final String ID = "view.goTo.previousPage";

    public ViewGoToPreviousPageAction(JPDFFilePanel panel) {
        super(panel, ID);
    }

    @Override
    protected void updateEnabled() {
        setEnabled(panel.getPDF() != null && panel.getCurrentPageNumber() > 0);
    }

    public void actionPerformed(ActionEvent evt) {
        // No bounds check here; only the enabled state keeps the index from going below 0.
        panel.setCurrentPageNumber(panel.getCurrentPageNumber() - 1);
    }
}
