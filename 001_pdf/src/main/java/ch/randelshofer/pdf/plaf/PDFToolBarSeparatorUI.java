package ch.randelshofer.pdf.plaf;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicToolBarSeparatorUI;

/**
 * The UI of the PDF panel's tool bar separators: the basic one.
 */
public class PDFToolBarSeparatorUI extends BasicToolBarSeparatorUI {
    public static ComponentUI createUI(JComponent c) {
        return new PDFToolBarSeparatorUI();
    }
}
