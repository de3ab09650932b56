/*
 * Shows a PDF document in a Swing panel: a split pane with page thumbnails on the left and the
 * current page in a zoomable scroll pane on the right, under a toolbar with page navigation, a
 * zoom slider and text field, fit and rotate buttons, and an open-in-new-window button. The inner
 * EventHandler listens to the thumbnails, the page panel, both text fields and the slider, and a
 * busy counter stops it from reacting to events its own updates cause. Page changes from the page
 * field, the thumbnails and setPDF go through setCurrentPageNumber into forceGotoPage.
 * forceGotoPage updates the page panel, the thumbnails and the page field, and starts a
 * PagePreparer thread that renders the following page in the background. Keyboard and button
 * commands come from one ActionMap shared with the thumbnail and page panels. The zoom policy is
 * stored in the viewport's ZoomableViewportLayout, which initActions installs before setZoomPolicy
 * is first called.
 */
package ch.randelshofer.pdf;

import ch.randelshofer.pdf.action.ViewGoToFirstPageAction;
import ch.randelshofer.pdf.action.ViewGoToLastPageAction;
import ch.randelshofer.pdf.action.ViewGoToNextPageAction;
import ch.randelshofer.pdf.action.ViewGoToPreviousPageAction;
import ch.randelshofer.pdf.action.ViewOpenInNewWindowAction;
import ch.randelshofer.pdf.action.ViewRotatePageAction;
import ch.randelshofer.pdf.action.ViewToggleSubpixAAAction;
import ch.randelshofer.pdf.action.ViewZoomFitHeightAction;
import ch.randelshofer.pdf.action.ViewZoomFitPageAction;
import ch.randelshofer.pdf.action.ViewZoomFitWidthAction;
import ch.randelshofer.pdf.action.ViewZoomIncreaseAction;
import ch.randelshofer.pdf.plaf.PDFButtonUI;
import ch.randelshofer.pdf.plaf.PDFLabelUI;
import ch.randelshofer.pdf.plaf.PDFLookAndFeel;
import ch.randelshofer.pdf.plaf.PDFScrollBarUI;
import ch.randelshofer.pdf.plaf.PDFSliderUI;
import ch.randelshofer.pdf.plaf.PDFSplitPaneUI;
import ch.randelshofer.pdf.plaf.PDFTextFieldUI;
import ch.randelshofer.pdf.plaf.PDFToolBarSeparatorUI;
import ch.randelshofer.pdf.plaf.PDFToolBarUI;

import com.sun.pdfview.PDFFile;
import com.sun.pdfview.PDFPage;

import java.applet.AppletContext;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.ParseException;

import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.ButtonUI;
import javax.swing.plaf.LabelUI;
import javax.swing.plaf.ScrollBarUI;
import javax.swing.plaf.SeparatorUI;
import javax.swing.plaf.SliderUI;
import javax.swing.plaf.SplitPaneUI;
import javax.swing.plaf.TextUI;
import javax.swing.plaf.ToolBarUI;

import org.jhotdraw.util.ResourceBundleUtil;

public class JPDFFilePanel extends javax.swing.JPanel {
    /**
     * A slider value v maps to the zoom (v / 50)^1.6, so 50 means 100%, 100 gives about 3.03 and
     * the minimum of 5 gives about 0.025; SLIDER_BASE is the 50^1.6 divisor of that formula.
     */
    public final static double SLIDER_POWER = 1.6;
    public final static double SLIDER_BASE = Math.pow(50.0, SLIDER_POWER);
    /*
     * Constants
     */
    public static final String APPLET_CONTEXT_PROPERTY = "appletContext";
    /**
     * These names, with APPLET_CONTEXT_PROPERTY above, are the property names passed to
     * firePropertyChange by setAppletContext, setDocumentURL, setPDF and forceGotoPage.
     */
    public static final String DOCUMENT_URL_PROPERTY = "documentURL";
    public static final String PDF_PROPERTY = "pdf";
    public static final String CURRENT_PAGE_NUMBER_PROPERTY = "currentPageNumber";
    /**
     * The PDF File which is displayed by this PDF view.
     */
    private PDFFile pdf;
    /**
     * The URL of the document.
     * Used for the "open in new window" button.
     */
    private URL documentURL;
    /**
     * The number format used for page numbers and for the zoom factor text field.
     */
    private java.text.DecimalFormat decimalFormat = new DecimalFormat("#.#");
    
    /** Creates a new instance of JPDFFilePanel */
    public JPDFFilePanel() {
        // initComponents must run first because every later line uses the components it creates;
        // the eventHandler and labels fields, though declared further down, already exist here
        // because Java runs field initializers before the constructor body.
        initComponents();
        pageScrollPane.setBorder(null);
        thumbnailsScrollPane.setBorder(null);
        // Page changes requested by the thumbnails arrive at eventHandler.gotoPage.
        thumbnailsPanel.addPageChangeListener(eventHandler);
        // initActions installs the viewport layout that setZoomPolicy casts to, and gives the
        // buttons their actions; it runs before the icon lines below because setAction copies text
        // and icon from each action and would replace them.
        initActions();
        // The page panel's zoomFactor changes are mirrored into the zoom text field and slider by
        // the handler.
        pagePanel.addPropertyChangeListener(eventHandler);
        pageScrollPane.getHorizontalScrollBar().getModel().addChangeListener(eventHandler);
        pageScrollPane.getVerticalScrollBar().getModel().addChangeListener(eventHandler);
        pageNumberTextField.addActionListener(eventHandler);
        zoomFactorTextField.setText("100%");
        zoomFactorTextField.addActionListener(eventHandler);
        PDFLookAndFeel plaf = PDFLookAndFeel.getInstance();
        // Initialize our own color and icons
        Color bg = plaf.getColor("Viewport.background");
        thumbnailsPanel.setBackground(bg);
        thumbnailsPanel.setBorder(new EmptyBorder(0,4,4,4));
                        pagePanel.setBackground(bg);
        nextPageButton.setText(null);
        nextPageButton.setIcon(plaf.getIcon("View.nextPageIcon"));
        previousPageButton.setText(null);
        previousPageButton.setIcon(plaf.getIcon("View.previousPageIcon"));
        fitPageButton.setText(null);
        fitPageButton.setIcon(plaf.getIcon("View.fitPageIcon"));
        fitWidthButton.setText(null);
        fitWidthButton.setIcon(plaf.getIcon("View.fitWidthIcon"));
        openWindowButton.setText(null);
        openWindowButton.setIcon(plaf.getIcon("View.openInNewWindowIcon"));
        rotatePageButton.setText(null);
        rotatePageButton.setIcon(plaf.getIcon("View.rotatePageIcon"));
        // Install our own user interfaces
        toolBar.setUI((ToolBarUI) PDFToolBarUI.createUI(toolBar));
        zoomFactorTextField.setUI((TextUI) PDFTextFieldUI.createUI(zoomFactorTextField));
        pageNumberTextField.setUI((TextUI) PDFTextFieldUI.createUI(pageNumberTextField));
        // Pinning minimum and maximum to the preferred size keeps the toolbar layout from
        // stretching or squeezing the text fields.
        pageNumberTextField.setMaximumSize(pageNumberTextField.getPreferredSize());
        pageNumberTextField.setMinimumSize(pageNumberTextField.getPreferredSize());
        zoomFactorTextField.setMaximumSize(zoomFactorTextField.getPreferredSize());
        zoomFactorTextField.setMinimumSize(zoomFactorTextField.getPreferredSize());
        nextPageButton.setUI((ButtonUI) PDFButtonUI.createUI(nextPageButton));
        previousPageButton.setUI((ButtonUI) PDFButtonUI.createUI(previousPageButton));
        fitPageButton.setUI((ButtonUI) PDFButtonUI.createUI(fitPageButton));
        fitWidthButton.setUI((ButtonUI) PDFButtonUI.createUI(fitWidthButton));
        openWindowButton.setUI((ButtonUI) PDFButtonUI.createUI(openWindowButton));
        pageCountLabel.setUI((LabelUI) PDFLabelUI.createUI(pageCountLabel));
        zoomFactorLabel.setUI((LabelUI) PDFLabelUI.createUI(zoomFactorLabel));
        zoomFactorSlider.setUI((SliderUI) PDFSliderUI.createUI(zoomFactorSlider));
        splitPane.setUI((SplitPaneUI) PDFSplitPaneUI.createUI(splitPane));
        
        // Only the width is forced, to 100 pixels; the slider keeps its preferred height.
        Dimension sliderDim = zoomFactorSlider.getPreferredSize();
        sliderDim.width = 100;
        zoomFactorSlider.setPreferredSize(sliderDim);
        zoomFactorSlider.setMinimumSize(sliderDim);
        zoomFactorSlider.setMaximumSize(sliderDim);
        zoomFactorSlider.addChangeListener(eventHandler);
        pageScrollPane.getViewport().setBackground(
                plaf.getColor("Viewport.background")
                );
        thumbnailsScrollPane.getViewport().setBackground(
                plaf.getColor("Viewport.background")
                );
        pageScrollPane.getHorizontalScrollBar().setUI(
                (ScrollBarUI) PDFScrollBarUI.createUI(
                    pageScrollPane.getHorizontalScrollBar()
                    )
                );
        pageScrollPane.getVerticalScrollBar().setUI(
                (ScrollBarUI) PDFScrollBarUI.createUI(
                    pageScrollPane.getVerticalScrollBar()
                    )
                );
        thumbnailsScrollPane.getHorizontalScrollBar().setUI(
                (ScrollBarUI) PDFScrollBarUI.createUI(
                    thumbnailsScrollPane.getHorizontalScrollBar()
                    )
                );
        thumbnailsScrollPane.getVerticalScrollBar().setUI(
                (ScrollBarUI) PDFScrollBarUI.createUI(
                    thumbnailsScrollPane.getVerticalScrollBar()
                    )
                );
        pageScrollPane.setViewportBorder(
                plaf.getBorder("ScrollPane.viewportBorder")
                );
        separator1.setUI((SeparatorUI) PDFToolBarSeparatorUI.createUI(separator1));
        separator2.setUI((SeparatorUI) PDFToolBarSeparatorUI.createUI(separator2));
        
        // Stays hidden until both setOpenWindowEnabled(true) and a non-null applet context are
        // given.
        openWindowButton.setVisible(false);
        
        // Set divider location
        splitPane.setDividerLocation(thumbnailsPanel.getPreferredSize().width);
    }
    /** Holds value of property appletContext. */
    private AppletContext appletContext;
    
    /** Setter for property appletContext.
     * @param newValue New value of property appletContext.
     */
    public void setAppletContext(AppletContext newValue) {
        AppletContext oldValue = appletContext;
        appletContext = newValue;
        firePropertyChange(APPLET_CONTEXT_PROPERTY, oldValue, newValue);
        // The button is visible only when openWindowEnabled is set and a context exists;
        // setOpenWindowEnabled applies the same rule, so the two setters can be called in either
        // order.
        openWindowButton.setVisible(isOpenWindowEnabled && newValue != null);
    }
    
    /** Getter for property appletContext.
     * @return Value of property appletContext.
     */
    public AppletContext getAppletContext() {
        return appletContext;
    }
    
    /** Setter for property documentURL.
     * @param newValue New value of property documentURL.
     */
    public void setDocumentURL(URL newValue) {
        URL oldValue = documentURL;
        this.documentURL = newValue;
        firePropertyChange(DOCUMENT_URL_PROPERTY, oldValue, newValue);
        // Enabling depends only on the URL; visibility is governed separately by the applet
        // context and openWindowEnabled.
        openWindowButton.setEnabled(newValue != null);
    }
    
    /** Getter for property documentURL.
     * @return Value of property documentURL.
     */
    public java.net.URL getDocumentURL() {
        return documentURL;
    }
    
    private EventHandler eventHandler = new EventHandler();
    private ResourceBundleUtil labels = ResourceBundleUtil.getBundle("ch.randelshofer.pdf.Labels");
    public JPDFPagePanel getPagePanel() {
        return pagePanel;
    }
    
    /**
     * Switches how the page is sized in the scroll pane and fires a zoomPolicy change; a null
     * policy throws NullPointerException at the switch.
     */
    public void setZoomPolicy(ZoomPolicy newValue) {
        pageScrollPane.getViewport().invalidate();
        // Each fit mode hides the scroll bar along the axis it fits and always shows the other;
        // FIT_PAGE shows neither and FIXED_SIZE shows both.
        switch (newValue) {
            case FIT_HEIGHT:
                pageScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
                pageScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
                break;
            case FIT_WIDTH:
                pageScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
                pageScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
                break;
            case FIT_PAGE:
                pageScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
                pageScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
                break;
            case FIXED_SIZE:
                pageScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
                pageScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
                break;
        }
        
        // The cast relies on the ZoomableViewportLayout installed in initActions; that layout is
        // the only place the policy is stored, and getZoomPolicy reads it back from there.
        ZoomableViewportLayout layout = (ZoomableViewportLayout) pageScrollPane.getViewport().getLayout();
        ZoomPolicy oldValue = layout.getZoomPolicy();
        layout.setZoomPolicy(newValue);
        
        firePropertyChange("zoomPolicy", oldValue, newValue);
        // Invalidating the page panel and validating the scroll pane makes the layout recompute
        // the page size for the new policy right away, before the repaint.
        pagePanel.invalidate();
        pageScrollPane.validate();
        pageScrollPane.repaint();
        
        
    }
    public ZoomPolicy getZoomPolicy() {
        return ((ZoomableViewportLayout) pageScrollPane.getViewport().getLayout()).getZoomPolicy();
    }
    
    /**
     * Both callers in this class run it inside the busy guard, so the slider change event caused
     * by setValue is ignored by stateChanged.
     */
    private void updateZoomSliderValue() {
        double zoomFactor = pagePanel.getZoomFactor();
        // (z * 50^1.6)^(5/8) equals 50 * z^0.625, the inverse of the slider-to-zoom formula
        // because 5/8 = 1 / 1.6; a zoom of 2.0 gives about 77.1, truncated to 77. The exponent has
        // to change together with SLIDER_POWER.
        int sliderValue = (int) Math.pow(zoomFactor * SLIDER_BASE, 5.0/8.0);
        zoomFactorSlider.setValue(sliderValue);
    }
    /*
     * Sets, if subpixel antialiasing should be used when the PDF is rendered.
     */
    public void setSubpixAAEnabled(boolean newValue) {
        pagePanel.setSubpixAAEnabled(newValue);
    }
    /**
     * Gets, if subpixel antialiasing is used when the PDF is rendered.
     */
    public boolean isSubpixAAEnabled() {
        return pagePanel.isSubpixAAEnabled();
    }
    
    /**
     * Combined with appletContext to decide whether the open-in-new-window button is visible.
     */
    private boolean isOpenWindowEnabled;
    /** Setter for property openWindowEnabled.
     * @param newValue New value of property openWindowEnabled.
     */
    public void setOpenWindowEnabled(boolean newValue) {
        this.isOpenWindowEnabled = newValue;
        openWindowButton.setVisible(newValue && appletContext != null);
        toolBar.revalidate();
    }
    
    /** Getter for property openWindowEnabled.
     * @return Value of property openWindowEnabled.
     */
    public boolean isOpenWindowEnabled() {
        return isOpenWindowEnabled;
    }
    
    
    /**
     * One listener serves all controls, routing by event type and, for actions and slider or
     * scroll changes, by event source.
     */
    private class EventHandler 
    implements PageChangeListener, PropertyChangeListener, ActionListener, ChangeListener {
        /**
         * Nesting depth of handler calls: each method raises it on entry and lowers it on exit,
         * and runs its body only when it was 0, so events fired by its own setText, setValue or
         * setPreferredZoomFactor calls are ignored.
         */
        private int busy; 
        public EventHandler() {
        }
        /* 
         * Called if one of the thumb nails changes the page.
         */
        public void gotoPage(int pagenum) {
            // Goes through setCurrentPageNumber, so an out-of-range number is clamped to the first
            // or last page.
            setCurrentPageNumber(pagenum);
        }
        
        public void propertyChange(PropertyChangeEvent evt) {
            if (busy++ == 0) { // handle only events which are not recursive
                String name = evt.getPropertyName();
                if (name == "zoomFactor") {
                    double zoomFactor = ((Double) evt.getNewValue()).doubleValue();
                    // The zoom is shown as a percentage with at most one decimal: 1.25 becomes
                    // "125" and 0.33333 becomes "33.3".
                    zoomFactorTextField.setText(decimalFormat.format(zoomFactor * 100.0));
                    updateZoomSliderValue();
                }
            }
            busy--;
        }
        public void actionPerformed(ActionEvent evt) {
            if (busy++ == 0) { // handle only events which are not recursive
                if (evt.getSource() == zoomFactorTextField) {
                    String text = zoomFactorTextField.getText();
                    // The text is first matched against the localized names of the zoom modes and
                    // of rotation, so typing one of those labels triggers that command; only when
                    // none matches is the text read as a percentage.
                    if (text.equals(labels.getTextProperty("view.zoom.actualSize"))) {
                        setZoomPolicy(ZoomPolicy.FIXED_SIZE);
                        pagePanel.setPreferredZoomFactor(1.0);
                    } else if (text.equals(labels.getTextProperty("view.zoom.fitWidth"))) {
                        getActionMap().get(ViewZoomFitWidthAction.ID).actionPerformed(evt);
                    } else if (text.equals(labels.getTextProperty("view.zoom.fitHeight"))) {
                        getActionMap().get(ViewZoomFitHeightAction.ID).actionPerformed(evt);
                    } else if (text.equals(labels.getTextProperty("view.zoom.fitPage"))) {
                        getActionMap().get(ViewZoomFitPageAction.ID).actionPerformed(evt);
                    } else if (text.equals(labels.getTextProperty("view.rotatePage"))) {
                        getActionMap().get(ViewRotatePageAction.ID).actionPerformed(evt);
                    } else {
                        try {
                            // Extract the number part
                            text = text.trim();
                            if (text.endsWith("%")) {
                                text = text.substring(0, text.length() - 1).trim();
                            }
                            // "150 %" is trimmed to "150" and gives 1.5; text that does not start
                            // with a number throws ParseException and leaves the zoom unchanged,
                            // after which the field is reset below to the current zoom.
                            double zoomFactor = decimalFormat.parse(text).doubleValue() / 100.0;
                            setZoomPolicy(ZoomPolicy.FIXED_SIZE);
                            pagePanel.setPreferredZoomFactor(zoomFactor);
                        } catch (ParseException e) {
                            // Skip this event
                        }
                    }
                    // The zoomFactor events of the steps above came while busy, so the field and
                    // the slider are set to the resulting zoom here.
                    zoomFactorTextField.setText(decimalFormat.format(pagePanel.getZoomFactor() * 100.0));
                    updateZoomSliderValue();
                } else if (evt.getSource() == pageNumberTextField) {
                    String text = pageNumberTextField.getText();
                    try {
                        // "3" becomes page index 2; "2.7" parses to 2.7 and intValue gives 2,
                        // index 1; 0 or a negative number is clamped to the first page.
                        int pageNumber = decimalFormat.parse(text).intValue();
                        setCurrentPageNumber(pageNumber - 1);
                    } catch (ParseException e) {
                        // Skip this event
                    }
                }
            }
            busy--;
        }               
        /**
         * The view centre as fractions of the view width and height, captured at the first slider
         * change and kept for the length of one drag.
         */
        private Point2D.Double zoomCenter;
        private boolean sliderIsAdjusting;
        public void stateChanged(ChangeEvent e) {
            if (busy++ == 0) {
                Object source = e.getSource();
                if (source == pageScrollPane.getHorizontalScrollBar().getModel()
                || source == pageScrollPane.getVerticalScrollBar().getModel()) {
                    if (! sliderIsAdjusting) {
                    }
                }
                else if (source == zoomFactorSlider) {
                    sliderIsAdjusting = zoomFactorSlider.getModel().getValueIsAdjusting();
                    // Preserve the center of the view port.
                    if (zoomCenter == null) {
                        Rectangle oldViewRect = pageScrollPane.getViewport().getViewRect();
                        Dimension oldViewSize = pageScrollPane.getViewport().getViewSize();
                        // For a view rectangle at x 100 and width 400 in a view 1200 wide, the
                        // horizontal fraction is (100 + 200) / 1200 = 0.25.
                        zoomCenter = new Point2D.Double(
                                (double) (oldViewRect.x + oldViewRect.width / 2) / oldViewSize.width,
                                (double) (oldViewRect.y + oldViewRect.height / 2) / oldViewSize.height
                                );
                    }
                    int sliderValue = zoomFactorSlider.getValue();
                    // Inverse of updateZoomSliderValue: a value of 50 gives 1.0 and 80 gives
                    // 1.6^1.6, about 2.12.
                    double zoomFactor = Math.pow(sliderValue, SLIDER_POWER) / SLIDER_BASE;
                    // Any slider movement switches to FIXED_SIZE, leaving whichever fit mode was
                    // active.
                    setZoomPolicy(ZoomPolicy.FIXED_SIZE);
                    pagePanel.setPreferredZoomFactor(zoomFactor);
                    zoomFactorTextField.setText(decimalFormat.format(zoomFactor * 100.0));
                    if (zoomCenter != null) {
                        Rectangle newViewRect = pageScrollPane.getViewport().getViewRect();
                        Dimension newViewSize = pageScrollPane.getViewport().getViewSize();
                        // The same fraction of the view size read now is centred again; with a
                        // view now 2400 wide and a 400-wide rectangle, x = 2400 * 0.25 - 200 =
                        // 400.
                        pageScrollPane.getViewport().setViewPosition(new Point(
                                (int) (newViewSize.width * zoomCenter.x) - newViewRect.width / 2,
                                (int) (newViewSize.height * zoomCenter.y) - newViewRect.height / 2
                                ));
                        
                        // While the slider is dragged the captured centre is reused, so every step
                        // of the drag centres on the same point; it is cleared once dragging ends.
                        if (! zoomFactorSlider.getValueIsAdjusting()) {
                            zoomCenter = null;
                        }
                    }
                }
            }
            busy--;
        }
    }
    
    /** Getter for property pdf.
     * @return Value of property pdf.
     */
    public PDFFile getPDF() {
        return this.pdf;
    }
    
    /** Setter for property pdf.
     * @param newValue New value of property pdf.
     */
    public void setPDF(PDFFile newValue) {
        PDFFile oldValue = pdf;
        pdf = newValue;
        // The thumbnails get the new document before the change is fired and before page 0 is
        // shown.
        thumbnailsPanel.setPDF(newValue);
        firePropertyChange(PDF_PROPERTY, oldValue, newValue);
        if (pdf != null) {
            // Showing page 0 also starts a preparer for page index 1 and fires a currentPageNumber
            // change.
            setCurrentPageNumber(0);
            pageCountLabel.setText("/"+pdf.getNumPages());
        }else {
            // Ends the preparer of the shown page before setPage(null) wakes it.
            if (pagePrep != null) {
                pagePrep.quit();
            }
            pageNumberTextField.setText("");
            pageCountLabel.setText("");
            pagePanel.setPage(null);
        }
        // Page field, zoom controls and scroll pane are enabled only while a document is loaded.
        boolean hasPdf = pdf != null;
        pageNumberTextField.setEnabled(hasPdf);
        zoomFactorSlider.setEnabled(hasPdf);
        zoomFactorTextField.setEnabled(hasPdf);
        pageScrollPane.setEnabled(hasPdf);
        pageScrollPane.getVerticalScrollBar().setEnabled(hasPdf);
        pageScrollPane.getHorizontalScrollBar().setEnabled(hasPdf);
    }
    
    /**
     * Clamps to 0..pageCount-1, so 12 in a 10-page document shows index 9; a document must be set,
     * since the page count is read from pdf.
     */
    public void setCurrentPageNumber(int newValue) {
        if (newValue < 0) {
            newValue = 0;
        } else if (newValue >= pdf.getNumPages()) {
            newValue = pdf.getNumPages() - 1;
        }
        
        forceGotoPage(newValue);
    }
    public int getCurrentPageNumber() {
        return curpage;
    }
    
    /** Holds value of property curpage. */
    private int curpage;
    
    public int getPageCount() {
        return (pdf == null) ? 0: pdf.getNumPages();
    }
    
    /**
     * Shows the page with the given zero-based index, updates the page field and thumbnails,
     * restarts background preparation and fires the change.
     */
    protected void forceGotoPage(int newValue) {
        int oldValue = curpage;
        
        // Clamps even when called directly rather than through setCurrentPageNumber; in a one-page
        // document every value becomes 0.
        if (newValue <= 0) {
            newValue = 0;
        } else if (newValue >= pdf.getNumPages()) {
            newValue = pdf.getNumPages() - 1;
        }
        curpage = newValue;
        // The field shows page numbers counted from 1 while curpage counts from 0.
        pageNumberTextField.setText(String.valueOf(curpage + 1));
        // PDFFile numbers pages from 1, so index 0 is fetched as page 1.
        PDFPage page = pdf.getPage(newValue + 1);
        pagePanel.setPage(page);
// Focus moves to the page panel so its WHEN_FOCUSED key bindings work after each page change.
pagePanel.requestFocus();
        thumbnailsPanel.pageShown(newValue);
        
        // generate next page
        if (pagePrep != null) {
            // The old preparer is told to stop before a new one is started for the page after
            // newValue.
            pagePrep.quit();
        }
        
        pagePrep = new PagePreparer(newValue);
        pagePrep.start();
        
        firePropertyChange(CURRENT_PAGE_NUMBER_PROPERTY, oldValue, newValue);
    }
    private PagePreparer pagePrep;
    /**
     * This class is used to start the parsing of the next page in the
     * background, so that when the user requests the next page, it will appear
     * without the delay of parsing the PDF commands.
     */
    class PagePreparer extends Thread {
        /**
         * waitforPage is the page index this preparer was made for, or -1 after quit; prepPage is
         * the index after it.
         */
        int waitforPage;
        int prepPage;
        /**
         * The document shown when the preparer was made. run reads the page from it, so that a
         * setPDF between run's check and that read hands run no null document.
         */
        final PDFFile file = pdf;
        
        public PagePreparer(int waitforPage) {
            // A daemon thread, so a preparer that is still waiting does not keep the JVM running.
            setDaemon(true);
            this.waitforPage = waitforPage;
            prepPage = waitforPage + 1;
        }
        
        /**
         * Does not interrupt the thread; it only sets waitforPage so that the comparisons with
         * curpage in run fail for any page index from 0 up, and nothing is rendered.
         */
        public void quit() {
            waitforPage = -1;
        }
        
        public void run() {
            // wait for the current page to be ready
            // Blocks until the page panel has the current page ready. Size and clip are read
            // afterwards so the next page is rendered with the same size and clip.
            pagePanel.waitForCurrentPage();
            Dimension size = pagePanel.getViewRect().getSize();
            Rectangle2D clip = pagePanel.getClipRect();
            // only if we were waiting for the page we're currently on
            if (waitforPage == curpage) {
                // prepPage + 1 converts the zero-based index to PDFFile's one-based page number.
                PDFPage page = file.getPage(prepPage+1, true);
                // curpage is compared again because fetching the page can take a while, during
                // which a different page may have been shown; the null check skips rendering when
                // no page is returned.
                if (page != null && waitforPage == curpage) {
                    // generate this one too, using the current page's size and clip
                    page.getImage(size.width, size.height, clip, null, true, true);
                }
            }
        }
    }
    /**
     * Stops the preparer and drops the document reference; unlike setPDF(null) it fires no
     * property change and leaves the panels and fields as they are.
     */
    public void dispose() {
        if (pagePrep != null) {
            pagePrep.quit();
        }
        if (pdf != null) {
            pdf = null;
        }
    }
    // VARIABLES DECLARATION//GEN-BEGIN:variables
    private javax.swing.JButton fitPageButton;
    private javax.swing.JButton fitWidthButton;
    private javax.swing.JButton nextPageButton;
    private javax.swing.JButton openWindowButton;
    private javax.swing.JLabel pageCountLabel;
    private javax.swing.JTextField pageNumberTextField;
    private ch.randelshofer.pdf.JPDFPagePanel pagePanel;
    private javax.swing.JScrollPane pageScrollPane;
    private javax.swing.JButton previousPageButton;
    private javax.swing.JButton rotatePageButton;
    private javax.swing.JToolBar.Separator separator1;
    private javax.swing.JToolBar.Separator separator2;
    private javax.swing.JSplitPane splitPane;
    private ch.randelshofer.pdf.JPDFThumbnailsPanel thumbnailsPanel;
    private javax.swing.JScrollPane thumbnailsScrollPane;
    private javax.swing.JToolBar toolBar;
    private javax.swing.JLabel zoomFactorLabel;
    private javax.swing.JSlider zoomFactorSlider;
    private javax.swing.JTextField zoomFactorTextField;
    // End of variables declaration//GEN-END:variables
    
    private void initActions() {
        // One ActionMap is shared by this panel, the thumbnails and the page panel, so a bound key
        // reaches the same action instance whichever of them holds focus.
        ActionMap am = new ActionMap();
        am.put(ViewGoToNextPageAction.ID,
                new ViewGoToNextPageAction(this));
        am.put(ViewGoToPreviousPageAction.ID,
                new ViewGoToPreviousPageAction(this));
        am.put(ViewGoToFirstPageAction.ID,
                new ViewGoToFirstPageAction(this));
        am.put(ViewGoToLastPageAction.ID,
                new ViewGoToLastPageAction(this));
        am.put(ViewZoomFitPageAction.ID,
                new ViewZoomFitPageAction(this));
        am.put(ViewZoomFitWidthAction.ID,
                new ViewZoomFitWidthAction(this));
        am.put(ViewZoomFitHeightAction.ID,
                new ViewZoomFitHeightAction(this));
        // Zooming in and out use the same action class, differing only in the factor passed to it.
        am.put(ViewZoomIncreaseAction.INCREASE_ID,
                new ViewZoomIncreaseAction(this, 1.25));
        am.put(ViewZoomIncreaseAction.DECREASE_ID,
                new ViewZoomIncreaseAction(this, 0.75));
        am.put(ViewOpenInNewWindowAction.ID,
                new ViewOpenInNewWindowAction(this));
        am.put(ViewRotatePageAction.ID,
                new ViewRotatePageAction(this));
        am.put(ViewToggleSubpixAAAction.ID,
                new ViewToggleSubpixAAAction(this));
        setActionMap(am);
        thumbnailsPanel.setActionMap(am);
        pagePanel.setActionMap(am);
        
        
        // The same InputMap serves both focus conditions on all three components; the arrow keys,
        // Page Up and Page Down step through pages, Home and End jump to the first and last.
        InputMap im = new InputMap();
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0),
                ViewGoToNextPageAction.ID);
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0),
                ViewGoToPreviousPageAction.ID);
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN, 0),
                ViewGoToNextPageAction.ID);
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP, 0),
                ViewGoToPreviousPageAction.ID);
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0),
                ViewGoToNextPageAction.ID);
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0),
                ViewGoToPreviousPageAction.ID);
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_HOME, 0),
                ViewGoToFirstPageAction.ID);
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_END, 0),
                ViewGoToLastPageAction.ID);
        // "+", "-" and "s" are bound as typed characters, so they match the character produced
        // whatever keys were pressed to make it.
        im.put(KeyStroke.getKeyStroke('+'),
                ViewZoomIncreaseAction.INCREASE_ID);
        im.put(KeyStroke.getKeyStroke('-'),
                ViewZoomIncreaseAction.DECREASE_ID);
        im.put(KeyStroke.getKeyStroke('s'),
                ViewToggleSubpixAAAction.ID);
        // Rotation is bound to both Meta-R and Ctrl-R, so either modifier rotates the page.
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_R, InputEvent.META_DOWN_MASK),
                ViewRotatePageAction.ID);
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_R, InputEvent.CTRL_DOWN_MASK),
                ViewRotatePageAction.ID);
        setInputMap(JPDFFilePanel.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, im);
        setInputMap(JPDFFilePanel.WHEN_FOCUSED, im);
        thumbnailsPanel.setInputMap(JPDFFilePanel.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, im);
        thumbnailsPanel.setInputMap(JPDFFilePanel.WHEN_FOCUSED, im);
        pagePanel.setInputMap(JPDFFilePanel.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, im);
        pagePanel.setInputMap(JPDFFilePanel.WHEN_FOCUSED, im);
        pagePanel.setOpaque(false);
        
        pageNumberTextField.setUI((TextUI) PDFTextFieldUI.createUI(zoomFactorTextField));
        
        // Must precede the setZoomPolicy call at the end of this method, which casts the viewport
        // layout to ZoomableViewportLayout.
        pageScrollPane.getViewport().setLayout(new ZoomableViewportLayout());
        zoomFactorTextField.setUI((TextUI) PDFTextFieldUI.createUI(zoomFactorTextField));
        zoomFactorTextField.setMaximumSize(zoomFactorTextField.getPreferredSize());
        zoomFactorTextField.setMinimumSize(zoomFactorTextField.getPreferredSize());
        
        zoomFactorSlider.setMaximumSize(zoomFactorSlider.getPreferredSize());
        
        // setAction takes text, tooltip and enabled state from each action, replacing what
        // initComponents set; the constructor afterwards clears the text and sets the icons.
        nextPageButton.setAction(am.get(ViewGoToNextPageAction.ID));
        previousPageButton.setAction(am.get(ViewGoToPreviousPageAction.ID));
        fitPageButton.setAction(am.get(ViewZoomFitPageAction.ID));
        fitWidthButton.setAction(am.get(ViewZoomFitWidthAction.ID));
        rotatePageButton.setAction(am.get(ViewRotatePageAction.ID));
        
        // The panel starts in FIT_WIDTH: vertical scroll bar always shown, horizontal one never.
        setZoomPolicy(ZoomPolicy.FIT_WIDTH);
    }
    
    public JPDFThumbnailsPanel getThumbnailsPanel() {
        return thumbnailsPanel;
    }
    
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {
        // Builds the component tree: a split pane with the thumbnails on the left and the page on
        // the right, and a toolbar along the top; most controls start disabled until setPDF loads
        // a document.
        splitPane = new javax.swing.JSplitPane();
        pageScrollPane = new javax.swing.JScrollPane();
        pagePanel = new ch.randelshofer.pdf.JPDFPagePanel();
        thumbnailsScrollPane = new javax.swing.JScrollPane();
        thumbnailsPanel = new ch.randelshofer.pdf.JPDFThumbnailsPanel();
        toolBar = new javax.swing.JToolBar();
        previousPageButton = new javax.swing.JButton();
        nextPageButton = new javax.swing.JButton();
        pageNumberTextField = new javax.swing.JTextField();
        pageCountLabel = new javax.swing.JLabel();
        separator1 = new javax.swing.JToolBar.Separator();
        zoomFactorSlider = new javax.swing.JSlider();
        zoomFactorTextField = new javax.swing.JTextField();
        zoomFactorLabel = new javax.swing.JLabel();
        separator2 = new javax.swing.JToolBar.Separator();
        fitWidthButton = new javax.swing.JButton();
        fitPageButton = new javax.swing.JButton();
        rotatePageButton = new javax.swing.JButton();
        openWindowButton = new javax.swing.JButton();
        setLayout(new java.awt.BorderLayout());
        pageScrollPane.setEnabled(false);
        
        pageScrollPane.setViewportView(pagePanel);
        splitPane.setRightComponent(pageScrollPane);
        
        thumbnailsScrollPane.setViewportView(thumbnailsPanel);
        splitPane.setLeftComponent(thumbnailsScrollPane);
        add(splitPane, java.awt.BorderLayout.CENTER);
        toolBar.setFloatable(false);
        toolBar.setRollover(true);
        previousPageButton.setText(labels.getString("view.goTo.previousPage.text"));
        previousPageButton.setToolTipText(labels.getString("view.goTo.previousPage.toolTipText"));
        previousPageButton.setEnabled(false);
        // Not focusable, so clicking a toolbar button leaves keyboard focus where it was.
        previousPageButton.setFocusable(false);
        previousPageButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        previousPageButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        toolBar.add(previousPageButton);

        nextPageButton.setText(labels.getString("view.goTo.nextPage.text"));
        nextPageButton.setToolTipText(labels.getString("view.goTo.nextPage.toolTipText"));
        nextPageButton.setEnabled(false);
        nextPageButton.setFocusable(false);
        nextPageButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        nextPageButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        toolBar.add(nextPageButton);

        pageNumberTextField.setColumns(3);
        pageNumberTextField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        pageNumberTextField.setEnabled(false);
        toolBar.add(pageNumberTextField);

        pageCountLabel.setAlignmentY(0.51F);
        toolBar.add(pageCountLabel);

        toolBar.add(separator1);

        // Only the minimum is set; the maximum stays at the JSlider default of 100, so the slider
        // covers zooms from about 2.5% to about 303%.
        zoomFactorSlider.setMinimum(5);
        zoomFactorSlider.setEnabled(false);
        toolBar.add(zoomFactorSlider);

        zoomFactorTextField.setColumns(4);
        zoomFactorTextField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        zoomFactorTextField.setEnabled(false);
        toolBar.add(zoomFactorTextField);

        zoomFactorLabel.setText("%");
        toolBar.add(zoomFactorLabel);

        toolBar.add(separator2);

        fitWidthButton.setText(labels.getString("view.zoom.fitWidth.text"));
        fitWidthButton.setToolTipText(labels.getString("view.zoom.fitWidth.toolTipText"));
        fitWidthButton.setEnabled(false);
        fitWidthButton.setFocusable(false);
        fitWidthButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        fitWidthButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        toolBar.add(fitWidthButton);

        fitPageButton.setText(labels.getString("view.zoom.fitPage.text"));
        fitPageButton.setToolTipText(labels.getString("view.zoom.fitPage.toolTipText"));
        fitPageButton.setEnabled(false);
        fitPageButton.setFocusable(false);
        fitPageButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        fitPageButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        toolBar.add(fitPageButton);

        rotatePageButton.setText(labels.getString("view.rotatePage.text"));
        rotatePageButton.setToolTipText(labels.getString("view.rotatePage.toolTipText"));
        rotatePageButton.setEnabled(false);
        rotatePageButton.setFocusable(false);
        rotatePageButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        rotatePageButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        toolBar.add(rotatePageButton);

        openWindowButton.setText(labels.getString("view.openInNewWindow.text"));
        openWindowButton.setToolTipText(labels.getString("view.openInNewWindow.toolTipText"));
        openWindowButton.setEnabled(false);
        openWindowButton.setFocusable(false);
        openWindowButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        openWindowButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        // This button is wired to a listener rather than to the action registered under
        // ViewOpenInNewWindowAction.ID.
        openWindowButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                openWindowPerformed(evt);
            }
        });

        toolBar.add(openWindowButton);

        add(toolBar, java.awt.BorderLayout.PAGE_START);

    }// </editor-fold>//GEN-END:initComponents
    
    private void openWindowPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_openWindowPerformed
        // Does nothing unless both a context and a URL are set; the button's visibility and
        // enabled state follow the same two values.
        if (appletContext != null && documentURL != null) {
            appletContext.showDocument(documentURL);
        }
    }//GEN-LAST:event_openWindowPerformed
    
}
