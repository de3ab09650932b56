package ch.randelshofer.pdf;

/**
 * Asked to show another page.
 */
public interface PageChangeListener extends java.util.EventListener {
    /**
     * @param pagenum the 0-based index of the page to show
     */
    public void gotoPage(int pagenum);
}
