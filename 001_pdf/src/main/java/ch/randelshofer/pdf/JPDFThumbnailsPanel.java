package ch.randelshofer.pdf;

import com.sun.pdfview.PDFFile;
import com.sun.pdfview.PDFPage;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

/**
 * A column of small renderings of the pages of a PDF document, each with its number. A click
 * on one asks the page change listeners to show that page.
 */
public class JPDFThumbnailsPanel extends JPanel implements Scrollable {
    public static final int THUMBNAIL_WIDTH = 100;
    private static final Border SHOWN_BORDER = new LineBorder(new Color(0x3875d7), 3);
    private static final Border OTHER_BORDER = new EmptyBorder(3, 3, 3, 3);

    private final ArrayList<PageChangeListener> listeners = new ArrayList<PageChangeListener>();
    /** The document shown; the thumbnail renderer stops when it is replaced. */
    private volatile PDFFile pdf;
    private int shownPage = -1;

    public JPDFThumbnailsPanel() {
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
    }

    public void addPageChangeListener(PageChangeListener listener) {
        listeners.add(listener);
    }

    /**
     * Shows a thumbnail of each page of the document, or none for null. The thumbnails are
     * rendered on a background thread.
     */
    public void setPDF(PDFFile newValue) {
        pdf = newValue;
        removeAll();
        shownPage = -1;
        if (newValue != null) {
            final ArrayList<BufferedImage> images = new ArrayList<BufferedImage>();
            for (int i = 0; i < newValue.getNumPages(); i++) {
                PDFPage page = newValue.getPage(i + 1);
                int height = Math.max(1, Math.round(THUMBNAIL_WIDTH * page.getHeight() / page.getWidth()));
                BufferedImage image = new BufferedImage(THUMBNAIL_WIDTH, height, BufferedImage.TYPE_INT_RGB);
                Graphics g = image.getGraphics();
                g.setColor(Color.WHITE);
                g.fillRect(0, 0, THUMBNAIL_WIDTH, height);
                g.dispose();
                images.add(image);
                add(createThumbnail(i, image));
            }
            Thread renderer = new Thread(() -> render(newValue, images), "JPDFThumbnailsPanel renderer");
            renderer.setDaemon(true);
            renderer.start();
        }
        revalidate();
        repaint();
    }

    private JLabel createThumbnail(final int index, BufferedImage image) {
        JLabel label = new JLabel(String.valueOf(index + 1), new ImageIcon(image), SwingConstants.CENTER);
        label.setHorizontalTextPosition(SwingConstants.CENTER);
        label.setVerticalTextPosition(SwingConstants.BOTTOM);
        label.setAlignmentX(Component.CENTER_ALIGNMENT);
        label.setBorder(OTHER_BORDER);
        label.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                for (PageChangeListener l : new ArrayList<PageChangeListener>(listeners)) {
                    l.gotoPage(index);
                }
            }
        });
        return label;
    }

    /**
     * Renders each page into its thumbnail image, while the document is shown.
     */
    private void render(PDFFile file, ArrayList<BufferedImage> images) {
        for (int i = 0; i < images.size() && pdf == file; i++) {
            BufferedImage image = images.get(i);
            PDFPage page = file.getPage(i + 1, true);
            Graphics g = image.getGraphics();
            g.drawImage(page.getImage(image.getWidth(), image.getHeight(), null, null, true, true), 0, 0, null);
            g.dispose();
            repaint();
        }
    }

    /**
     * Marks the thumbnail of the shown page, and scrolls it into view.
     *
     * @param pagenum the 0-based index of the page
     */
    public void pageShown(int pagenum) {
        if (shownPage >= 0 && shownPage < getComponentCount()) {
            ((JLabel) getComponent(shownPage)).setBorder(OTHER_BORDER);
        }
        shownPage = pagenum;
        if (pagenum >= 0 && pagenum < getComponentCount()) {
            JLabel label = (JLabel) getComponent(pagenum);
            label.setBorder(SHOWN_BORDER);
            scrollRectToVisible(label.getBounds());
        }
    }

    /**
     * As wide as the thumbnail column, even without a document. In a scroll pane, the width of
     * its vertical scroll bar is added, so that the bar takes no room from the thumbnails.
     */
    @Override
    public Dimension getPreferredSize() {
        Dimension size = super.getPreferredSize();
        Insets insets = getInsets();
        size.width = Math.max(size.width, THUMBNAIL_WIDTH + 6 + insets.left + insets.right);
        JScrollPane scrollPane = (JScrollPane) SwingUtilities.getAncestorOfClass(JScrollPane.class, this);
        if (scrollPane != null) {
            size.width += scrollPane.getVerticalScrollBar().getPreferredSize().width;
        }
        return size;
    }

    public Dimension getPreferredScrollableViewportSize() {
        return getPreferredSize();
    }

    /** As without Scrollable: a pixel a unit, a viewport a block. */
    public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
        return 1;
    }

    public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
        return orientation == SwingConstants.VERTICAL ? visibleRect.height : visibleRect.width;
    }

    /**
     * Fills the viewport's width, beside the vertical scroll bar or in its room, while the
     * thumbnails fit in it, so that no horizontal scroll bar shows.
     */
    public boolean getScrollableTracksViewportWidth() {
        return getParent().getWidth() >= super.getPreferredSize().width;
    }

    public boolean getScrollableTracksViewportHeight() {
        return false;
    }
}
