package gov.nasa.giss.img;

import java.awt.image.BufferedImage;

/**
 * Image utilities.
 */
public final class ImageUtilities
{
   private ImageUtilities ()
   {
   }

   /**
    * @return The pixels of the image as ARGB values, at row * width + col
    */
   public static int[] getARGBPixels (BufferedImage image)
   {
      int w = image.getWidth() ;

      return image.getRGB(0, 0, w, image.getHeight(), null, 0, w) ;
   }
}
