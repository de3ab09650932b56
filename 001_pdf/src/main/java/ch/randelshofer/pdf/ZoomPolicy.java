package ch.randelshofer.pdf;

/**
 * How the page view chooses its zoom factor: fitted to the viewport's width, its height, or
 * both, or the fixed preferred zoom factor of the page panel.
 */
public enum ZoomPolicy {
    FIT_WIDTH, FIT_HEIGHT, FIT_PAGE, FIXED_SIZE
}
