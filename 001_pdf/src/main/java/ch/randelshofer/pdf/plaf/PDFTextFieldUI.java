package ch.randelshofer.pdf.plaf;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicTextFieldUI;

/**
 * The UI of the PDF panel's text fields: the basic one.
 */
public class PDFTextFieldUI extends BasicTextFieldUI {
    public static ComponentUI createUI(JComponent c) {
        return new PDFTextFieldUI();
    }
}
