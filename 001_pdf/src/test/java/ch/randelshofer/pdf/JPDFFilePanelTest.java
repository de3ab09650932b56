/*
 * Drives the file panel end to end: each test loads the three-page document from a resource, acts
 * through the tool bar, keys, thumbnails and slider, and checks the page, zoom, rotation and
 * rendering. The helpers edt and run move every Swing call onto the event dispatch thread, and run
 * then drains two more queue rounds. view waits for the page panel's background rendering and
 * paints the panel into an image. shownPage tells the page from that image by colour, and
 * colourFringes counts its non-grey pixels. Controls are found by their position among the tool
 * bar's children.
 */
package ch.randelshofer.pdf;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.pdfview.PDFFile;

import java.applet.AppletContext;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Drives a JPDFFilePanel in a frame, on a document of three 200 by 300 point pages whose
 * upper halves are red, green and blue, with "Page n" in black on the white lower halves.
 */
class JPDFFilePanelTest {
    /**
     * Positions of the controls among the tool bar's children; every lookup depends on this order.
     */
    static final int PREV = 0, NEXT = 1, PAGE = 2, COUNT = 3, SLIDER = 5, ZOOM = 6,
            FIT_WIDTH = 9, FIT_PAGE = 10, ROTATE = 11, OPEN = 12;
    JFrame frame;
    JPDFFilePanel panel;
    JPDFPagePanel pagePanel;
    PDFFile pdf;

    static <T> T edt(Callable<T> job) throws Exception {
        // A one-element array, because the lambda cannot assign a local variable.
        Object[] result = new Object[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                result[0] = job.call();
            } catch (Exception e) {
                // The wrapped exception reaches the caller wrapped again by invokeAndWait, as an
                // InvocationTargetException.
                throw new RuntimeException(e);
            }
        });
        // The cast is unchecked, so a wrong type only fails where the caller uses the value.
        @SuppressWarnings("unchecked") T t = (T) result[0];
        return t;
    }

    /**
     * The two extra empty rounds also let work queued by work that the job queued run before this
     * returns.
     */
    static void run(Runnable job) throws Exception {
        SwingUtilities.invokeAndWait(job);
        // Layout and repaint requests that the job queued
        SwingUtilities.invokeAndWait(() -> { });
        SwingUtilities.invokeAndWait(() -> { });
    }

    @BeforeEach
    void show() throws Exception {
        // Reads the whole resource into a heap buffer for PDFFile to parse.
        pdf = new PDFFile(ByteBuffer.wrap(getClass().getResourceAsStream("pages.pdf").readAllBytes()));
        run(() -> {
            frame = new JFrame();
            panel = new JPDFFilePanel();
            pagePanel = panel.getPagePanel();
            frame.add(panel);
            // The fit tests compute their expected zoom from the viewport extent, not from this
            // frame size.
            frame.setSize(700, 500);
            frame.setVisible(true);
        });
    }

    @AfterEach
    void dispose() throws Exception {
        run(() -> frame.dispose());
    }

    Component tool(int index) throws Exception {
        // The file panel's component 1 is taken as the tool bar; extent() and other helpers take
        // component 0 as the split pane.
        return edt(() -> ((JToolBar) panel.getComponent(1)).getComponent(index));
    }

    String text(int index) throws Exception {
        Component c = tool(index);
        // The page and count controls may be a label or a text field; any other type throws a
        // ClassCastException.
        return edt(() -> c instanceof JLabel ? ((JLabel) c).getText() : ((JTextField) c).getText());
    }

    void enter(int field, String text) throws Exception {
        JTextField f = (JTextField) tool(field);
        run(() -> {
            f.setText(text);
            // postActionEvent fires the field's action listeners as pressing Enter would.
            f.postActionEvent();
        });
    }

    void key(int code, int modifiers) throws Exception {
        // Dispatches the event straight to the page panel, so the panel needs no keyboard focus.
        run(() -> pagePanel.dispatchEvent(new KeyEvent(pagePanel, KeyEvent.KEY_PRESSED,
                System.currentTimeMillis(), modifiers, code, KeyEvent.CHAR_UNDEFINED)));
    }

    void type(char c) throws Exception {
        run(() -> pagePanel.dispatchEvent(new KeyEvent(pagePanel, KeyEvent.KEY_TYPED,
                System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, c)));
    }

    void click(int button) throws Exception {
        AbstractButton b = (AbstractButton) tool(button);
        run(() -> b.doClick());
    }

    /** The page panel as painted once its page is rendered. */
    BufferedImage view() throws Exception {
        // Drains queued state changes first, so the rendering waited for is of the latest state.
        run(() -> { });
        // This waits off the event thread so that painting is not blocked; it returns at once when
        // there is no page.
        pagePanel.waitForCurrentPage();
        run(() -> { });
        return edt(() -> {
            BufferedImage img = new BufferedImage(pagePanel.getWidth(), pagePanel.getHeight(), BufferedImage.TYPE_INT_RGB);
            Graphics g = img.getGraphics();
            // Paints into an image the size of the panel, independent of what is on screen.
            pagePanel.paint(g);
            g.dispose();
            return img;
        });
    }

    /** The number of the page shown, told by the color of its upper half. */
    int shownPage() throws Exception {
        BufferedImage img = view();
        Rectangle r = edt(() -> pagePanel.getViewRect());
        // Samples the middle of the view rectangle's upper quarter, which lies inside the coloured
        // upper half of an unrotated page.
        int rgb = img.getRGB(r.x + r.width / 2, r.y + r.height / 4);
        int red = (rgb >> 16) & 0xff, green = (rgb >> 8) & 0xff, blue = rgb & 0xff;
        // The thresholds leave room for antialiasing; white or any unexpected colour gives -1.
        return red > 200 && green < 50 ? 1 : green > 100 && red < 50 ? 2 : blue > 200 && red < 50 ? 3 : -1;
    }

    /**
     * Checks that four views of the same state agree: the pixels, the page field, the 0-based
     * current page number, and which thumbnail carries the LineBorder.
     */
    void assertShown(int page) throws Exception {
        assertEquals(page, shownPage());
        assertEquals(String.valueOf(page), text(PAGE));
        assertEquals(page - 1, (int) edt(() -> panel.getCurrentPageNumber()));
        for (int i = 0; i < 3; i++) {
            // Copied into an effectively final local so that the lambda can use it.
            int index = i;
            boolean marked = edt(() -> ((JLabel) panel.getThumbnailsPanel().getComponent(index)).getBorder() instanceof LineBorder);
            assertEquals(i == page - 1, marked);
        }
    }

    double zoom() throws Exception {
        return edt(() -> pagePanel.getZoomFactor());
    }

    Dimension extent() throws Exception {
        return edt(() -> ((JScrollPane) ((JSplitPane) panel.getComponent(0)).getRightComponent()).getViewport().getExtentSize());
    }

    void assertZoomShown(double zoom) throws Exception {
        assertEquals(zoom, zoom(), 1e-9);
        // The zoom field shows a percentage; the tolerance of 0.05 allows for rounding in the
        // shown text.
        assertEquals(Double.parseDouble(text(ZOOM)), zoom * 100, 0.05);
        JSlider slider = (JSlider) tool(SLIDER);
        // This inverts the mapping checked in zoomKeysSliderAndField, where a slider value v gives
        // a zoom of (v/50) to the power 1.6, and truncates the result as the slider holds
        // integers.
        assertEquals((int) Math.pow(zoom * JPDFFilePanel.SLIDER_BASE, 5.0 / 8.0), (int) edt(() -> slider.getValue()));
    }

    @Test
    void showsAndClearsADocument() throws Exception {
        // With no document, the navigation, fit and rotate buttons are disabled.
        for (int b : new int[] { PREV, NEXT, FIT_WIDTH, FIT_PAGE, ROTATE }) {
            assertFalse(tool(b).isEnabled());
        }
        run(() -> panel.setPDF(pdf));
        assertShown(1);
        assertEquals("/3", text(COUNT));
        assertEquals(3, (int) edt(() -> panel.getThumbnailsPanel().getComponentCount()));
        for (int c : new int[] { NEXT, PAGE, SLIDER, ZOOM, FIT_WIDTH, FIT_PAGE, ROTATE }) {
            assertTrue(tool(c).isEnabled(), "control " + c);
        }
        // Disabled on the first page, where there is no previous page.
        assertFalse(tool(PREV).isEnabled());

        // Clearing the document empties the page and count texts and the thumbnail column, and
        // disables every control.
        run(() -> panel.setPDF(null));
        assertEquals("", text(PAGE));
        assertEquals("", text(COUNT));
        assertEquals(0, (int) edt(() -> panel.getThumbnailsPanel().getComponentCount()));
        for (int c : new int[] { PREV, NEXT, PAGE, SLIDER, ZOOM, FIT_WIDTH, FIT_PAGE, ROTATE }) {
            assertFalse(tool(c).isEnabled(), "control " + c);
        }
    }

    @Test
    void clearingTheDocumentEndsThePreparerOfTheNextPage() throws Exception {
        List<Throwable> thrown = new ArrayList<Throwable>();
        Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
        // Collects the exception of any thread that dies from one, including the background page
        // preparers.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> thrown.add(e));
        try {
            for (int i = 0; i < 3; i++) {
                // Cleared before the page is rendered, while the preparer waits for it
                run(() -> {
                    panel.setPDF(pdf);
                    panel.setPDF(null);
                });
            }
            // Waits up to 5 seconds for each live preparer thread to end; getAllStackTraces lists
            // only threads that are alive.
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                if (t instanceof JPDFFilePanel.PagePreparer) {
                    t.join(5000);
                }
            }
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(old);
        }
        // No thread died from an exception, and the panel still shows a document after the rapid
        // changes.
        assertEquals(List.of(), thrown);
        run(() -> panel.setPDF(pdf));
        assertShown(1);
    }

    @Test
    void thumbnailColumnShowsWholeThumbnailsWithAndWithoutItsScrollBar() throws Exception {
        run(() -> panel.setPDF(pdf));
        JScrollPane scroll = edt(() -> (JScrollPane) ((JSplitPane) panel.getComponent(0)).getLeftComponent());
        // At a height of 500, the three thumbnails overflow and the vertical bar shows; at 800
        // they fit and it hides. Either way, no horizontal bar appears and each thumbnail lies
        // within the viewport's width.
        for (int height : new int[] { 500, 800 }) {
            run(() -> frame.setSize(700, height));
            assertEquals(height == 500, scroll.getVerticalScrollBar().isVisible());
            assertFalse(scroll.getHorizontalScrollBar().isVisible());
            int width = edt(() -> scroll.getViewport().getExtentSize().width);
            for (Component thumb : edt(() -> panel.getThumbnailsPanel().getComponents())) {
                assertTrue(thumb.getX() >= 0 && thumb.getX() + thumb.getWidth() <= width, thumb.getBounds() + " in " + width);
            }
        }
    }

    @Test
    void buttonsAndKeysMoveThePage() throws Exception {
        run(() -> panel.setPDF(pdf));
        click(NEXT);
        assertShown(2);
        click(NEXT);
        assertShown(3);
        assertFalse(tool(NEXT).isEnabled());
        click(PREV);
        assertShown(2);
        // Each pair is a key and the 1-based page expected after it: Down on the last page stays
        // on 3, Left and Right move like Up and Down, and Home and End go to the ends.
        int[][] keys = { { KeyEvent.VK_DOWN, 3 }, { KeyEvent.VK_DOWN, 3 }, { KeyEvent.VK_UP, 2 },
            { KeyEvent.VK_PAGE_DOWN, 3 }, { KeyEvent.VK_PAGE_UP, 2 }, { KeyEvent.VK_LEFT, 1 },
            { KeyEvent.VK_RIGHT, 2 }, { KeyEvent.VK_END, 3 }, { KeyEvent.VK_HOME, 1 } };
        for (int[] k : keys) {
            key(k[0], 0);
            // Only the page number is checked after each key; the rendering is checked once at the
            // end.
            assertEquals(k[1], edt(() -> panel.getCurrentPageNumber()) + 1, KeyEvent.getKeyText(k[0]));
        }
        assertShown(1);
    }

    @Test
    void pageNumberFieldAndThumbnailsChooseThePage() throws Exception {
        run(() -> panel.setPDF(pdf));
        enter(PAGE, "3");
        assertShown(3);
        // Numbers out of range are clamped: 0 gives page 1 and 99 gives the last page.
        enter(PAGE, "0");
        assertShown(1);
        enter(PAGE, "99");
        assertShown(3);
        // Text that is not a number leaves page 3 shown and the index at 2.
        enter(PAGE, "two");
        assertEquals(3, shownPage());
        assertEquals(2, (int) edt(() -> panel.getCurrentPageNumber()));

        Component thumb = edt(() -> panel.getThumbnailsPanel().getComponent(1));
        // A synthetic click at (5, 5) on the second thumbnail must show page 2.
        run(() -> thumb.dispatchEvent(new MouseEvent(thumb, MouseEvent.MOUSE_CLICKED,
                System.currentTimeMillis(), 0, 5, 5, 1, false, MouseEvent.BUTTON1)));
        assertShown(2);
    }

    @Test
    void fitModesFromButtonsAndZoomField() throws Exception {
        run(() -> panel.setPDF(pdf));
        JScrollPane scroll = edt(() -> (JScrollPane) ((JSplitPane) panel.getComponent(0)).getRightComponent());
        // FIT_WIDTH is the policy right after a document is set, with the horizontal bar off and
        // the vertical bar always on.
        assertEquals(ZoomPolicy.FIT_WIDTH, panel.getZoomPolicy());
        // The expected zoom is the extent width over the page's 200 points; for example, an extent
        // 500 wide gives 2.5.
        assertZoomShown(extent().width / 200.0);
        assertEquals(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER, scroll.getHorizontalScrollBarPolicy());
        assertEquals(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, scroll.getVerticalScrollBarPolicy());

        // The zoom field accepts policy names as well as numbers.
        enter(ZOOM, "Fit Height");
        assertEquals(ZoomPolicy.FIT_HEIGHT, panel.getZoomPolicy());
        assertZoomShown(extent().height / 300.0);
        // Fitting the height turns the vertical scroll bar off.
        assertEquals(JScrollPane.VERTICAL_SCROLLBAR_NEVER, scroll.getVerticalScrollBarPolicy());

        click(FIT_PAGE);
        assertEquals(ZoomPolicy.FIT_PAGE, panel.getZoomPolicy());
        assertZoomShown(Math.min(extent().width / 200.0, extent().height / 300.0));
        assertEquals(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER, scroll.getHorizontalScrollBarPolicy());

        enter(ZOOM, "Actual Size");
        assertEquals(ZoomPolicy.FIXED_SIZE, panel.getZoomPolicy());
        // Actual Size means FIXED_SIZE at zoom 1, so the view rectangle is the page's 200 by 300
        // points in pixels.
        assertZoomShown(1.0);
        // A page smaller than the viewport is centred
        Rectangle r = edt(() -> pagePanel.getViewRect());
        assertEquals(new Dimension(200, 300), r.getSize());
        // x is half the leftover width, as getViewRect computes it.
        assertEquals((pagePanel.getWidth() - 200) / 2, r.x);

        enter(ZOOM, "Fit Width");
        assertEquals(ZoomPolicy.FIT_WIDTH, panel.getZoomPolicy());
        enter(ZOOM, "Fit Page");
        assertEquals(ZoomPolicy.FIT_PAGE, panel.getZoomPolicy());
        click(FIT_WIDTH);
        assertZoomShown(extent().width / 200.0);
    }

    @Test
    void zoomKeysSliderAndField() throws Exception {
        run(() -> panel.setPDF(pdf));
        enter(ZOOM, "150%");
        assertEquals(ZoomPolicy.FIXED_SIZE, panel.getZoomPolicy());
        // A percent sign is accepted: 150% gives FIXED_SIZE at zoom 1.5.
        assertZoomShown(1.5);
        enter(ZOOM, "lots");
        // Text that cannot be parsed leaves the zoom as it was.
        assertZoomShown(1.5);
        enter(ZOOM, "100");
        // '+' multiplies the zoom by 1.25 and '-' by 0.75, so 1.0 becomes 1.25 and then 0.9375.
        type('+');
        assertZoomShown(1.25);
        type('-');
        assertZoomShown(0.9375);

        JSlider slider = (JSlider) tool(SLIDER);
        run(() -> slider.setValue(5));
        // A slider value v gives a zoom of (v/50) to the power 1.6, so 5 gives 0.1^1.6, 50 gives 1
        // and 100 gives 2^1.6.
        assertEquals(Math.pow(0.1, 1.6), zoom(), 1e-9);
        run(() -> slider.setValue(50));
        assertEquals(1.0, zoom(), 1e-9);
        assertEquals("100", text(ZOOM));
        run(() -> slider.setValue(100));
        assertEquals(Math.pow(2, 1.6), zoom(), 1e-9);

        // The centre of the view stays where it was on the page
        JScrollPane scroll = edt(() -> (JScrollPane) ((JSplitPane) panel.getComponent(0)).getRightComponent());
        // Scrolls down 300 pixels so that the view's centre is away from the top before zooming.
        run(() -> scroll.getViewport().setViewPosition(new java.awt.Point(0, 300)));
        Callable<Double> centre = () -> {
            Rectangle v = scroll.getViewport().getViewRect();
            // The centre of the visible area as a fraction of the view height, which the zoom
            // change must keep within 0.01.
            return (v.y + v.height / 2.0) / scroll.getViewport().getViewSize().height;
        };
        double before = edt(centre);
        run(() -> slider.setValue(80));
        assertEquals(Math.pow(1.6, 1.6), zoom(), 1e-9);
        assertEquals(before, edt(centre), 0.01);
    }

    @Test
    void rotatesWithButtonKeysAndZoomField() throws Exception {
        run(() -> panel.setPDF(pdf));
        enter(ZOOM, "Actual Size");
        click(ROTATE);
        // A quarter turn at zoom 1 swaps the preferred size to 300 by 200.
        assertEquals(new Dimension(300, 200), edt(() -> pagePanel.getPreferredSize()));
        // Turned clockwise, the red upper half lies on the right
        BufferedImage img = view();
        Rectangle r = edt(() -> pagePanel.getViewRect());
        // The sample three quarters of the way across the rotated view must be pure red, and a
        // point near its top-left corner pure white.
        assertEquals(0xFF0000, img.getRGB(r.x + r.width * 3 / 4, r.y + r.height / 2) & 0xFFFFFF);
        assertEquals(0xFFFFFF, img.getRGB(r.x + 5, r.y + 5) & 0xFFFFFF);

        // Ctrl+R, Meta+R and the Rotate Page entry of the zoom field each add a quarter turn, so
        // the preferred size alternates between 200 by 300 and 300 by 200.
        key(KeyEvent.VK_R, InputEvent.CTRL_DOWN_MASK);
        assertEquals(new Dimension(200, 300), edt(() -> pagePanel.getPreferredSize()));
        key(KeyEvent.VK_R, InputEvent.META_DOWN_MASK);
        assertEquals(new Dimension(300, 200), edt(() -> pagePanel.getPreferredSize()));
        enter(ZOOM, "Rotate Page");
        assertEquals(new Dimension(200, 300), edt(() -> pagePanel.getPreferredSize()));
    }

    @Test
    void subpixelAntialiasingToggles() throws Exception {
        run(() -> panel.setPDF(pdf));
        // Without subpixel antialiasing the text is grey only; the 's' key toggles it, and
        // coloured fringes then appear.
        assertEquals(0, colourFringes());
        type('s');
        assertTrue(panel.isSubpixAAEnabled());
        assertTrue(colourFringes() > 0);
        type('s');
        assertFalse(panel.isSubpixAAEnabled());
        assertEquals(0, colourFringes());
    }

    /** Pixels of the black on white text that are not grey. */
    int colourFringes() throws Exception {
        BufferedImage img = view();
        Rectangle r = edt(() -> pagePanel.getViewRect());
        int n = 0;
        // Scans the lower half of the view inside a margin of 2 pixels, where the black text on
        // white lies.
        for (int y = r.y + r.height / 2 + 2; y < r.y + r.height - 2; y++) {
            for (int x = r.x + 2; x < r.x + r.width - 2; x++) {
                int rgb = img.getRGB(x, y);
                // Compares red with blue only: grey has the two equal, while subpixel rendering
                // takes them from different subpixels.
                if (((rgb >> 16) & 0xff) != (rgb & 0xff)) {
                    n++;
                }
            }
        }
        return n;
    }

    @Test
    void openInNewWindowShowsTheDocumentThroughTheAppletContext() throws Exception {
        List<URL> shown = new ArrayList<URL>();
        // A dynamic proxy that records each URL passed to showDocument and returns null for every
        // method.
        AppletContext context = (AppletContext) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { AppletContext.class }, (proxy, method, args) -> {
                    if (method.getName().equals("showDocument")) {
                        shown.add((URL) args[0]);
                    }
                    return null;
                });
        URL url = getClass().getResource("pages.pdf");
        run(() -> panel.setPDF(pdf));
        // The open button must stay hidden until it is enabled in the panel and an applet context
        // is set, and must stay disabled until a document URL is set.
        assertFalse(tool(OPEN).isVisible());
        run(() -> panel.setOpenWindowEnabled(true));
        assertFalse(tool(OPEN).isVisible());
        run(() -> panel.setAppletContext(context));
        assertTrue(tool(OPEN).isVisible());
        assertFalse(tool(OPEN).isEnabled());
        run(() -> panel.setDocumentURL(url));
        assertTrue(tool(OPEN).isEnabled());
        // The click must pass the document URL to showDocument exactly once.
        click(OPEN);
        assertEquals(List.of(url), shown);
    }
}
