/*
 * Moves one page forward to the current 0-based index plus one. It is enabled only while a
 * document is open and that index is below the last.
 */
package ch.randelshofer.pdf.action;

import ch.randelshofer.pdf.JPDFFilePanel;

import java.awt.event.ActionEvent;

/**
 * Shows the next page of the document.
 */
public class ViewGoToNextPageAction extends AbstractViewAction {
    public static final String ID = "view.goTo.nextPage";

    public ViewGoToNextPageAction(JPDFFilePanel panel) {
        super(panel, ID);
    }

    @Override
    protected void updateEnabled() {
        setEnabled(panel.getPDF() != null && panel.getCurrentPageNumber() < panel.getPageCount() - 1);
    }

    public void actionPerformed(ActionEvent evt) {
        // No bounds check here; only the enabled state keeps the new index within the page count.
        panel.setCurrentPageNumber(panel.getCurrentPageNumber() + 1);
    }
}
