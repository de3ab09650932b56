/*
 * Goes to the last page, whose 0-based index is the page count minus one. It is enabled while a
 * document is open and a later page exists.
 */
package ch.randelshofer.pdf.action;

import ch.randelshofer.pdf.JPDFFilePanel;

import java.awt.event.ActionEvent;

/**
 * Shows the last page of the document.
 */
public class ViewGoToLastPageAction extends AbstractViewAction {
    public static final String ID = "view.goTo.lastPage";

    public ViewGoToLastPageAction(JPDFFilePanel panel) {
        super(panel, ID);
    }

    @Override
    protected void updateEnabled() {
        // With 3 pages, this is enabled at indices 0 and 1 and disabled at 2.
        setEnabled(panel.getPDF() != null && panel.getCurrentPageNumber() < panel.getPageCount() - 1);
    }

    public void actionPerformed(ActionEvent evt) {
        panel.setCurrentPageNumber(panel.getPageCount() - 1);
    }
}
