package ch.randelshofer.pdf;

import com.sun.pdfview.PDFPage;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;
import javax.swing.JViewport;

/**
 * Shows one page of a PDF document, rendered by pdf-renderer at the zoom factor and rotation
 * of this panel. The page is rendered on a background thread and painted centred in the
 * panel once it is ready.
 */
public class JPDFPagePanel extends JPanel {
    private PDFPage page;
    private double zoomFactor = 1.0;
    private double preferredZoomFactor = 1.0;
    /** Quarter turns clockwise, 0 to 3. */
    private int rotation;
    private boolean isSubpixAAEnabled;
    /** The rendering of the current state, or null while it is made. Guarded by this. */
    private Image image;
    /** Counts the changes of state; a rendering of an older state is dropped. */
    private int generation;
    /** The thread that renders, or null when none runs. */
    private Thread renderer;

    public JPDFPagePanel() {
        setFocusable(true);
    }

    /**
     * Sets the page to show; null clears the view.
     */
    public void setPage(PDFPage newValue) {
        page = newValue;
        stateChanged();
        revalidate();
    }

    public double getZoomFactor() {
        return zoomFactor;
    }

    /**
     * Sets the zoom factor at which the page is shown. The viewport layout calls this.
     */
    public void setZoomFactor(double newValue) {
        double oldValue = zoomFactor;
        if (newValue != oldValue) {
            zoomFactor = newValue;
            stateChanged();
            firePropertyChange("zoomFactor", Double.valueOf(oldValue), Double.valueOf(newValue));
        }
    }

    public double getPreferredZoomFactor() {
        return preferredZoomFactor;
    }

    /**
     * Sets the zoom factor of the FIXED_SIZE zoom policy. The viewport is laid out at once,
     * so that its view size is the new one when this returns.
     */
    public void setPreferredZoomFactor(double newValue) {
        preferredZoomFactor = newValue;
        Container parent = getParent();
        if (parent instanceof JViewport) {
            parent.doLayout();
        }
    }

    public boolean isSubpixAAEnabled() {
        return isSubpixAAEnabled;
    }

    /**
     * Turns horizontal RGB subpixel antialiasing on or off, and renders the page again.
     */
    public void setSubpixAAEnabled(boolean newValue) {
        isSubpixAAEnabled = newValue;
        stateChanged();
    }

    /**
     * Turns the page by 90 degrees clockwise.
     */
    public void rotate() {
        rotation = (rotation + 1) % 4;
        stateChanged();
        revalidate();
    }

    /**
     * The size of the page in points, turned by the rotation, or null without a page.
     */
    public Dimension getPageSize() {
        if (page == null) {
            return null;
        }
        Dimension size = new Dimension(Math.round(page.getWidth()), Math.round(page.getHeight()));
        return (rotation % 2 == 0) ? size : new Dimension(size.height, size.width);
    }

    /**
     * The rectangle that the page image fills: the page at the zoom factor, centred in this
     * panel.
     */
    public Rectangle getViewRect() {
        Dimension size = renderSize();
        if (rotation % 2 == 1) {
            size = new Dimension(size.height, size.width);
        }
        return new Rectangle(Math.max(0, (getWidth() - size.width) / 2),
                Math.max(0, (getHeight() - size.height) / 2), size.width, size.height);
    }

    /**
     * The area of the page that is rendered, or null for all of it. The whole page is always
     * rendered.
     */
    public Rectangle2D getClipRect() {
        return null;
    }

    @Override
    public Dimension getPreferredSize() {
        if (isPreferredSizeSet() || page == null) {
            return super.getPreferredSize();
        }
        return getViewRect().getSize();
    }

    /**
     * Blocks until the current page is rendered.
     */
    public synchronized void waitForCurrentPage() {
        while (page != null && image == null) {
            try {
                wait();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** The unrotated size in pixels at which the page is rendered. */
    private Dimension renderSize() {
        if (page == null) {
            return new Dimension(0, 0);
        }
        return new Dimension(Math.max(1, (int) Math.round(page.getWidth() * zoomFactor)),
                Math.max(1, (int) Math.round(page.getHeight() * zoomFactor)));
    }

    /**
     * Drops the rendering, and starts the renderer unless it runs.
     */
    private synchronized void stateChanged() {
        image = null;
        generation++;
        if (renderer == null && page != null) {
            renderer = new Thread(this::render, "JPDFPagePanel renderer");
            renderer.setDaemon(true);
            renderer.start();
        }
        notifyAll();
        repaint();
    }

    /**
     * Renders the current state until a rendering of it is ready.
     */
    private void render() {
        while (true) {
            PDFPage p;
            int gen;
            Dimension size;
            boolean subpix;
            synchronized (this) {
                if (page == null || image != null) {
                    renderer = null;
                    notifyAll();
                    return;
                }
                p = page;
                gen = generation;
                size = renderSize();
                subpix = isSubpixAAEnabled;
            }
            Image img = p.getImage(subpix ? 3 * size.width : size.width, size.height,
                    getClipRect(), null, true, true);
            if (subpix) {
                img = combineSubpixels((BufferedImage) img, size.width, size.height);
            }
            synchronized (this) {
                if (gen == generation) {
                    image = img;
                }
            }
            repaint();
        }
    }

    /**
     * Makes each pixel from three horizontal subpixels of an image three times as wide: red
     * from the first, green from the second and blue from the third.
     */
    private static BufferedImage combineSubpixels(BufferedImage wide, int width, int height) {
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int r = wide.getRGB(3 * x, y) & 0xff0000;
                int g = wide.getRGB(3 * x + 1, y) & 0x00ff00;
                int b = wide.getRGB(3 * x + 2, y) & 0x0000ff;
                img.setRGB(x, y, r | g | b);
            }
        }
        return img;
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (page == null) {
            return;
        }
        Image img;
        synchronized (this) {
            img = image;
        }
        Rectangle r = getViewRect();
        Graphics2D g2 = (Graphics2D) g.create();
        if (img == null) {
            // Not rendered yet: a blank page
            g2.setColor(Color.WHITE);
            g2.fill(r);
        } else {
            AffineTransform t = AffineTransform.getTranslateInstance(r.getCenterX(), r.getCenterY());
            t.quadrantRotate(rotation);
            t.translate(-img.getWidth(null) / 2.0, -img.getHeight(null) / 2.0);
            g2.drawImage(img, t, null);
        }
        g2.dispose();
    }
}
