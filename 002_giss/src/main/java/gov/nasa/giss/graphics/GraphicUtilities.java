package gov.nasa.giss.graphics;

import java.awt.Graphics2D;

/**
 * Drawing utilities.
 */
public final class GraphicUtilities
{
   private GraphicUtilities ()
   {
   }

   /**
    * Draw the text with its baseline starting at x, y, in the current
    * font, color and transform.
    */
   public static void drawString (Graphics2D g2d, String text, float x, float y)
   {
      g2d.drawString(text, x, y) ;
   }
}
