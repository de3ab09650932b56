/*
 * Runs DarkFilter over a two-pixel image through an AWT producer chain, checking that each channel
 * scales by the percentage, that alpha stays, and that 101 and -1 are refused.
 */
package gov.nasa.giss.graphics.filters;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.FilteredImageSource;
import java.awt.image.PixelGrabber;

import org.junit.jupiter.api.Test;

class DarkFilterTest
{
   @Test
   void darkensByPercentageKeepingAlpha () throws Exception
   {
      BufferedImage img = new BufferedImage(2, 1, BufferedImage.TYPE_INT_ARGB) ;
      img.setRGB(0, 0, 0x80C86432) ;
      img.setRGB(1, 0, 0xFFFFFFFF) ;
      Image dark = Toolkit.getDefaultToolkit().createImage(new FilteredImageSource(img.getSource(), new DarkFilter(50))) ;
      int[] px = new int[2] ;
      assertTrue(new PixelGrabber(dark, 0, 0, 2, 1, px, 0, 2).grabPixels()) ;
      // At 50%, the channels 200, 100 and 50 become 100, 50 and 25, and alpha 0x80 is kept.
      assertEquals(0x80643219, px[0]) ;
      // 255 becomes 127, not 128, so the halving drops the fraction.
      assertEquals(0xFF7F7F7F, px[1]) ;

      assertThrows(IllegalArgumentException.class, () -> new DarkFilter(101)) ;
      assertThrows(IllegalArgumentException.class, () -> new DarkFilter(-1)) ;
   }
}
