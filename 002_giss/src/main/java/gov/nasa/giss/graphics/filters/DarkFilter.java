package gov.nasa.giss.graphics.filters;

import java.awt.image.RGBImageFilter;

/**
 * Scales each color channel by a percentage while leaving alpha as it is.
 */
public class DarkFilter
extends RGBImageFilter
{
    /**
     * The darkness to apply, as a percent of no darkening.
     */
    private int darkness;

    /**
     * Constructs a DarkFilter.
     * @param darkness The darkness to apply, as an integer of 0 - 100.
     */
    public DarkFilter( int darkness )
    {
        if ( darkness >= 0 && darkness <= 100 )
        {
            this.darkness = darkness;
            // The result ignores x and y, so palette entries can be filtered instead of each
            // pixel.
            canFilterIndexColorModel = true;
        }
        else
        {
            throw new IllegalArgumentException
                ( "Darkness must be an integer of 0-100" );
        }
    }

    /**
     * Filters the given pixel, setting it's color to be the given darkness
     * percentage of it's original color value.
     * @param x The x of the pixel to be filtered.
     * @param y The y of the pixel to be filtered.
     * @param rgb The rgb value of the pixel to be filtered.
     * @return The rgb value of the filtered pixel.
     */
    @Override
    public int filterRGB( int x, int y, int rgb )
    {
        // Masking and dividing moves red to 0-255 before scaling. The product 100 * 0xff0000 stays
        // below 2^31, so it cannot overflow. Red 200 at darkness 50 gives 100.
        int r = (int)(((darkness *
                       (rgb & 0x00ff0000) / (65536)) / 100.0));
        int g = (int)(((darkness *
                       (rgb & 0x0000ff00) / (256)) / 100.0));
        int b = (int)(((darkness *
                       (rgb & 0x000000ff)) / 100.0));

        // Alpha is copied through unchanged.
        return (rgb & 0xff000000) | 
               (r << 16)      | 
               (g << 8)       |
               (b << 0);
    }
}
