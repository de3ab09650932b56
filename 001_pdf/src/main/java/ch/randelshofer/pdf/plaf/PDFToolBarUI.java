package ch.randelshofer.pdf.plaf;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicToolBarUI;

/**
 * The UI of the PDF panel's tool bar: the basic one.
 */
public class PDFToolBarUI extends BasicToolBarUI {
    public static ComponentUI createUI(JComponent c) {
        return new PDFToolBarUI();
    }
}
