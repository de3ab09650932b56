/*
 * Tests for drawing map overlays: the grid with its labels, the border, paths and dots. Each
 * drawing uses a fresh 360 by 180 Equirectangular on a white image, so one degree is one pixel.
 * Pixel colors are then read at spots traced from longitude and latitude. The helper near allows
 * for one-pixel antialiasing shifts, and count tallies one color along a row. The PrintfFormat
 * %.8G output is checked here as well.
 */
package gov.nasa.giss.map.proj;

import static org.junit.jupiter.api.Assertions.*;

import gov.nasa.giss.geom.PointLL;
import gov.nasa.giss.text.PrintfFormat;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.function.BiConsumer;

import org.junit.jupiter.api.Test;

class MapDrawingTest
{
   static final int WHITE = 0xFFFFFFFF ;

   /** Draws on a white 360 by 180 image; the map fills it, lon 0 at x 180. */
   static BufferedImage draw (BiConsumer<Equirectangular, Graphics2D> job)
   {
      Equirectangular p = new Equirectangular(360, 180, 0, 0) ;
      BufferedImage img = new BufferedImage(360, 180, BufferedImage.TYPE_INT_ARGB) ;
      Graphics2D g = img.createGraphics() ;
      g.setColor(Color.WHITE) ;
      g.fillRect(0, 0, 360, 180) ;
      job.accept(p, g) ;
      return img ;
   }

   /** Whether the color is at x, y or a pixel next to it. */
   static boolean near (BufferedImage img, int x, int y, Color c)
   {
      // This scans a 3 by 3 block, so x and y must stay at least one pixel from the edge or getRGB
      // throws.
      for (int i = -1; i <= 1; i++)
         for (int j = -1; j <= 1; j++)
            if (img.getRGB(x + i, y + j) == c.getRGB())
               return true ;
      return false ;
   }

   static int count (BufferedImage img, int x0, int x1, int y, Color c)
   {
      int n = 0 ;
      // The range is half-open, from x0 up to but not including x1.
      for (int x = x0; x < x1; x++)
         if (img.getRGB(x, y) == c.getRGB())
            n++ ;
      return n ;
   }

   @Test
   void gridSpacingColorAndLabels ()
   {
      BufferedImage grid = draw((p, g) -> p.drawGrid(g)) ;
      // Lon 30 lies at x 180 + 30 = 210, and lat 30 at row 90 - 30 = 60. X 225 is lon 45, which
      // the default 30-degree spacing skips.
      assertTrue(near(grid, 210, 50, Color.GRAY)) ;   // lon 30
      assertTrue(near(grid, 100, 60, Color.GRAY)) ;   // lat 30
      assertFalse(near(grid, 225, 50, Color.GRAY)) ;

      BufferedImage wide = draw((p, g) -> { p.setGridSpacing(45) ; p.setGridColor(Color.GREEN) ; p.drawGrid(g) ; }) ;
      assertTrue(near(wide, 225, 50, Color.GREEN)) ;
      assertFalse(near(wide, 210, 50, Color.GREEN)) ;

      BufferedImage labeled = draw((p, g) -> { p.setGridLabeled(true) ; p.setGridFont(new Font(Font.SANS_SERIF, Font.PLAIN, 10)) ; p.drawGrid(g) ; }) ;
      int plain = count(grid, 0, 360, 90, Color.GRAY) ;
      assertTrue(count(labeled, 0, 360, 90, Color.GRAY) < plain) ;   // the equator is left out under its label
      assertFalse(Arrays.equals(labeled.getRGB(0, 0, 360, 180, null, 0, 360), grid.getRGB(0, 0, 360, 180, null, 0, 360))) ;

      PrintfFormat f = new PrintfFormat("%.8G") ;
      // The format trims trailing zeros, switches to exponent form for very large or very small
      // values, and writes NAN in capitals.
      assertEquals("30", f.sprintf(30.0)) ;
      assertEquals("150", f.sprintf(150.0)) ;
      assertEquals("0", f.sprintf(0.0)) ;
      assertEquals("22.5", f.sprintf(22.5)) ;
      assertEquals("0.33333333", f.sprintf(1.0 / 3)) ;
      assertEquals("1.2345679E+09", f.sprintf(1234567890.0)) ;
      assertEquals("1.5E-05", f.sprintf(0.000015)) ;
      assertEquals("NAN", f.sprintf(Double.NaN)) ;
      assertThrows(IllegalArgumentException.class, () -> new PrintfFormat("%d")) ;
   }

   @Test
   void borderPathAndDots ()
   {
      BufferedImage border = draw((p, g) -> p.drawBorder(g)) ;
      // The border lines the map's edge, while the centre stays white.
      assertTrue(near(border, 1, 90, Color.BLACK)) ;
      assertEquals(WHITE, border.getRGB(180, 90)) ;

      // Lon -170 plus 340 steps gives 170, so the path crosses the equator from -170 to 170.
      PointLL[] equator = new PointLL[341] ;
      for (int i = 0; i < equator.length; i++)
         equator[i] = new PointLL(-170 + i, 0) ;
      BufferedImage path = draw((p, g) -> p.drawPath(g, equator, new BasicStroke(1), Color.RED)) ;
      // X 60 up to 131 spans lon -120 to -49, which is 71 pixels, all red.
      assertEquals(71, count(path, 60, 131, 90, Color.RED)) ;

      // The label sits at a quarter of the path, lon -85 (x 95), and the path is left out under it.
      Font font = new Font(Font.SANS_SERIF, Font.BOLD, 12) ;
      BufferedImage labeled = draw((p, g) -> p.drawPath(g, equator, new BasicStroke(1), Color.RED, "LABEL", font)) ;
      assertTrue(count(labeled, 60, 131, 90, Color.RED) < 71) ;
      // Row 88 catches red from the label text above the equator. X 250, lon 70, is far from the
      // label, so the path there stays intact.
      assertTrue(count(labeled, 60, 131, 88, Color.RED) > 0) ;
      assertEquals(Color.RED.getRGB(), labeled.getRGB(250, 90)) ;

      BufferedImage dots = draw((p, g) -> {
         p.drawDot(g, new PointLL(45, 45), new BasicStroke(1), Color.BLUE, Color.BLACK, 5) ;
         p.drawDot(g, new PointLL(0, 100), null, Color.BLUE, null, 5) ;
      }) ;
      // Lon 45, lat 45 maps to x 225, y 45. The dot is filled blue with a black outline at radius
      // 5.
      Point c = new Equirectangular(360, 180, 0, 0).transformLL2XYInt(45, 45) ;
      assertEquals(Color.BLUE.getRGB(), dots.getRGB(c.x, c.y)) ;
      assertTrue(near(dots, c.x + 5, c.y, Color.BLACK)) ;
      // Lat 100 is off the map, so that dot draws nothing, even with a null stroke and outline.
      assertEquals(WHITE, dots.getRGB(180, 2)) ;
   }
}
