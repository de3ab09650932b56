package ch.randelshofer.pdf.plaf;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicSplitPaneUI;

/**
 * The UI of the PDF panel's split pane: the basic one, without a border, so that the divider
 * location is the width of the left component.
 */
public class PDFSplitPaneUI extends BasicSplitPaneUI {
    public static ComponentUI createUI(JComponent c) {
        return new PDFSplitPaneUI();
    }

    @Override
    protected void installDefaults() {
        super.installDefaults();
        splitPane.setBorder(null);
    }
}
