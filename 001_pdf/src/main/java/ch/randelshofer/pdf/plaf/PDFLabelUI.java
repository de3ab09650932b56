package ch.randelshofer.pdf.plaf;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicLabelUI;

/**
 * The UI of the PDF panel's labels: the basic one.
 */
public class PDFLabelUI extends BasicLabelUI {
    public static ComponentUI createUI(JComponent c) {
        return new PDFLabelUI();
    }
}
