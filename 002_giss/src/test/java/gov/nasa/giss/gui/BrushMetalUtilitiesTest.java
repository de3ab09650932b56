/*
 * Fakes Linux and then Mac OS X 10.5 through the os.name and os.version system properties, and
 * checks that BrushMetalUtilities picks its highlight and shadow colors and its background
 * painting by platform.
 */
package gov.nasa.giss.gui;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.image.BufferedImage;

import javax.swing.JFrame;
import javax.swing.JPanel;

import org.junit.jupiter.api.Test;

class BrushMetalUtilitiesTest
{
   /**
    * Paints the panel's background into a fresh 50 by 50 image and returns the pixel at column 25,
    * row y, without alpha.
    */
   static int paint (JFrame frame, JPanel panel, int y)
   {
      BufferedImage img = new BufferedImage(50, 50, BufferedImage.TYPE_INT_RGB) ;
      BrushMetalUtilities.paintBrushMetalBackground(panel, img.getGraphics()) ;
      return img.getRGB(25, y) & 0xFFFFFF ;
   }

   @Test
   void colorsAndBackgroundFollowThePlatform ()
   {
      String name = System.getProperty("os.name") ;
      String version = System.getProperty("os.version") ;
      JFrame frame = new JFrame() ;
      JPanel panel = new JPanel() ;
      frame.setContentPane(panel) ;
      panel.setSize(50, 50) ;
      try
      {
         System.setProperty("os.name", "Linux") ;
         assertEquals(new Color(255, 255, 255, 100), BrushMetalUtilities.getHighlightColor()) ;
         assertEquals(new Color(86, 86, 86), BrushMetalUtilities.getShadowColor(true)) ;
         assertEquals(new Color(153, 153, 153), BrushMetalUtilities.getShadowColor(false)) ;
         // Off the Mac nothing is painted, so the pixel keeps the fresh image's black.
         assertEquals(0, paint(frame, panel, 25)) ;

         System.setProperty("os.name", "Mac OS X") ;
         System.setProperty("os.version", "10.5.8") ;
         assertEquals(new Color(255, 255, 255, 110), BrushMetalUtilities.getHighlightColor()) ;
         assertEquals(new Color(64, 64, 64), BrushMetalUtilities.getShadowColor(true)) ;
         assertEquals(new Color(135, 135, 135), BrushMetalUtilities.getShadowColor(false)) ;

         frame.getRootPane().putClientProperty("apple.awt.brushMetalLook", Boolean.TRUE) ;
         // With the brush-metal client property set on the root pane, the background is left
         // unpainted as well.
         assertEquals(0, paint(frame, panel, 25)) ;
         frame.getRootPane().putClientProperty("apple.awt.brushMetalLook", Boolean.FALSE) ;
         // Leopard's gradient, focused (187 to 150) or not (227 to 207)
         int top = paint(frame, panel, 0) & 0xFF ;
         int bottom = paint(frame, panel, 49) & 0xFF ;
         // Either end value is accepted, since the test does not fix whether the frame has focus.
         assertTrue(top == 187 || top == 227, "top " + top) ;
         assertTrue(bottom == 150 || bottom == 207, "bottom " + bottom) ;
      }
      finally
      {
         // Restoring in finally keeps the faked platform out of later tests, even when an
         // assertion fails.
         System.setProperty("os.name", name) ;
         System.setProperty("os.version", version) ;
         frame.dispose() ;
      }
   }
}
