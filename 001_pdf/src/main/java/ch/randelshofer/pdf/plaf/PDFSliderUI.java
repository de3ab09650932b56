package ch.randelshofer.pdf.plaf;

import javax.swing.JComponent;
import javax.swing.JSlider;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicSliderUI;

/**
 * The UI of the PDF panel's zoom slider: the basic one.
 */
public class PDFSliderUI extends BasicSliderUI {
    public PDFSliderUI(JSlider slider) {
        super(slider);
    }

    public static ComponentUI createUI(JComponent c) {
        return new PDFSliderUI((JSlider) c);
    }
}
