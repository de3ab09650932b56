package ch.randelshofer.pdf.plaf;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicButtonUI;

/**
 * The UI of the PDF panel's buttons: the basic one.
 */
public class PDFButtonUI extends BasicButtonUI {
    public static ComponentUI createUI(JComponent c) {
        return new PDFButtonUI();
    }
}
