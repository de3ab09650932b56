/*
 * Holds a single, lazily created UIDefaults table with the viewport background color, the scroll
 * pane's viewport border and six 16 by 16 icons, and hands these out by key. getInstance builds
 * the table on its first call under the class lock, so concurrent first calls share one instance.
 */
package ch.randelshofer.pdf.plaf;

import java.awt.Color;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.UIDefaults;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;

/**
 * The colors, borders and icons of the PDF panel. The icons' art is missing: each icon is a
 * blank placeholder image.
 */
public class PDFLookAndFeel {
    private static PDFLookAndFeel instance;
    private final UIDefaults defaults;

    private PDFLookAndFeel() {
        // One ARGB image, fully transparent because a new ARGB image is all zero, is shared by all
        // six icon keys.
        Icon blank = new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));
        defaults = new UIDefaults(new Object[] {
            "Viewport.background", new Color(0x808080),
            "ScrollPane.viewportBorder", new LineBorder(new Color(0x606060)),
            "View.nextPageIcon", blank,
            "View.previousPageIcon", blank,
            "View.fitPageIcon", blank,
            "View.fitWidthIcon", blank,
            "View.openInNewWindowIcon", blank,
            "View.rotatePageIcon", blank,
        });
    }

    public static synchronized PDFLookAndFeel getInstance() {
        if (instance == null) {
            instance = new PDFLookAndFeel();
        }
        return instance;
    }

    public Color getColor(String key) {
        // UIDefaults returns null when the key is absent or maps to a value of another type; the
        // same holds for getBorder and getIcon.
        return defaults.getColor(key);
    }

    public Border getBorder(String key) {
        return defaults.getBorder(key);
    }

    public Icon getIcon(String key) {
        return defaults.getIcon(key);
    }
}
