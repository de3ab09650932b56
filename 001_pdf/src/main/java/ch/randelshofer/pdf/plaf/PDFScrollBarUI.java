package ch.randelshofer.pdf.plaf;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicScrollBarUI;

/**
 * The UI of the PDF panel's scroll bars: the basic one.
 */
public class PDFScrollBarUI extends BasicScrollBarUI {
    public static ComponentUI createUI(JComponent c) {
        return new PDFScrollBarUI();
    }
}
