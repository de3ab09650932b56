/*
 * Tests for the Equirectangular projection. A synthetic globe stores each pixel's own index, so
 * any pixel that is painted through the projection can be decoded back to the longitude and
 * latitude it came from. Forward and inverse transforms are then checked under margins, zoom,
 * recentring and resizing, and the off-map cases are expected to return null. Other tests check
 * the standard-parallel text field and the rejection of bad arguments. Each test builds its own
 * projection, so no state is shared between tests.
 */
package gov.nasa.giss.map.proj;

import static org.junit.jupiter.api.Assertions.*;

import gov.nasa.giss.geom.PointLL;
import gov.nasa.giss.map.proj.gui.ProjDoubleField;
import gov.nasa.giss.map.proj.gui.ProjField;

import java.awt.Point;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;

import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

class EquirectangularTest
{
   /** A 360 by 180 globe whose pixel at col, row holds row * 360 + col. */
   static BufferedImage globe ()
   {
      // Alpha is forced opaque and the index fits in the low 24 bits, since the largest index, 179
      // * 360 + 359 = 64799, is far below 2^24.
      BufferedImage img = new BufferedImage(360, 180, BufferedImage.TYPE_INT_ARGB) ;
      for (int row = 0; row < 180; row++)
         for (int col = 0; col < 360; col++)
            img.setRGB(col, row, 0xFF000000 | (row * 360 + col)) ;
      return img ;
   }

   static BufferedImage paint (AbstractProjection p)
   {
      // The output takes the projection's own size, and TYPE_INT_RGB means every pixel reads back
      // as opaque.
      BufferedImage out = new BufferedImage(p.getSize().width, p.getSize().height, BufferedImage.TYPE_INT_RGB) ;
      p.paintMap(out.createGraphics()) ;
      return out ;
   }

   @Test
   void sourcePixelLandsAtItsLonLatAndOffMapIsBackground ()
   {
      // 400 wide for a 360 wide map: 20 columns either side are off the map.
      Equirectangular p = new Equirectangular(400, 180, 0, 0) ;
      p.setSource(globe()) ;
      BufferedImage out = paint(p) ;
      for (double[] ll : new double[][] { { 0, 0 }, { 100.5, 40.5 }, { -150.5, -60.5 } })
      {
         Point xy = p.transformLL2XYInt(ll[0], ll[1]) ;
         // The mask drops alpha to recover the index. The index mod 360 is the column, lon + 180,
         // and the index div 360 is the row, 90 - lat. For lon 100.5, lat 40.5 this gives column
         // about 280 and row about 49, and the delta of 1 allows for rounding.
         int v = out.getRGB(xy.x, xy.y) & 0xFFFFFF ;
         assertEquals(ll[0] + 180, v % 360, 1.0) ;
         assertEquals(90 - ll[1], v / 360, 1.0) ;
      }
      // The map spans x 20 to 380, so x 5 and x 395 lie in the margins and must hold the white
      // background.
      assertEquals(0xFFFFFFFF, out.getRGB(5, 90)) ;
      assertEquals(0xFFFFFFFF, out.getRGB(395, 10)) ;
   }

   @Test
   void transformsBothWaysAndNullOffTheMap ()
   {
      Equirectangular p = new Equirectangular(400, 180, 0, 0) ;
      Point2D.Double c = p.transformLL2XY(0, 0) ;
      // Lon 0 sits mid-way across 20..380, at x 200, and lat 0 sits at row 90.
      assertEquals(200, c.x, 1e-9) ;
      assertEquals(90, c.y, 1e-9) ;
      // Lon 90 maps to 200 + 90 = 290, and lat 45 maps to 90 - 45 = 45.
      assertEquals(new Point(290, 45), p.transformLL2XYInt(90, 45)) ;
      PointLL ll = p.transformXY2LL(290, 45) ;
      // Pixel 290 covers lon 90 to 91, and the inverse returns its middle, 90.5. Likewise row 45
      // gives lat 44.5.
      assertEquals(90.5, ll.getLon(), 1e-6) ;
      assertEquals(44.5, ll.getLat(), 1e-6) ;
      // X 5 lies in the margin and x -1 lies off the image, and both the int and double inverses
      // return null.
      assertNull(p.transformXY2LL(5, 90)) ;
      assertNull(p.transformXY2LL(-1, 90)) ;
      assertNull(p.transformXY2LL(5.0, 90.0)) ;
      // Away from the poles a heading keeps its angle; at lat 90 the result is NaN.
      assertEquals(Math.PI / 2, p.transformLLAngle2XYAngle(new PointLL(10, 10), Math.PI / 2), 1e-3) ;
      assertTrue(Double.isNaN(p.transformLLAngle2XYAngle(new PointLL(10, 90), 0))) ;

      // Margins of 100 leave x from 100 to 300; at zoom 2, lon 170 lies at x 389.
      Equirectangular m = new Equirectangular(400, 180, 100, 0) ;
      m.setZoom(2) ;
      // At zoom 2, lon 10 lies at 200 + 20 = 220, inside 100..300.
      assertNotNull(m.transformLL2XY(10, 0)) ;
      assertNull(m.transformLL2XY(170, 0)) ;
      assertNull(m.transformLL2XYInt(170, 0)) ;
      assertNull(m.transformXY2LL(20, 90)) ;
   }

   @Test
   void centerZoomAndSizeMoveAndScaleTheMap ()
   {
      Equirectangular p = new Equirectangular(360, 180, 0, 0) ;
      // At 360 wide, lon 90 lies at 180 + 90 = 270.
      assertEquals(270, p.transformLL2XY(90, 0).x, 1e-9) ;
      p.setCenter(90) ;
      assertEquals(180, p.transformLL2XY(90, 0).x, 1e-9) ;
      assertEquals(90, p.transformXY2LL(180, 90).getLon(), 1) ;
      p.setCenter(0, 0) ;
      p.setZoom(2) ;
      // At zoom 2 each degree spans 2 pixels, so lon 10 gives 180 + 20 = 200, and lon 100 would
      // fall at 380, past the 360-pixel width.
      assertEquals(200, p.transformLL2XY(10, 0).x, 1e-9) ;
      assertNull(p.transformLL2XY(100, 0)) ;
      p.setZoom(1) ;
      p.setSize(720, 360, 0, 0) ;
      // At 720 by 360 a degree is 2 pixels, so lon 10 gives 360 + 20 = 380. Pixel 380 covers lon
      // 10 to 10.5, so the inverse returns 10.25.
      assertEquals(380, p.transformLL2XY(10, 0).x, 1e-9) ;
      assertEquals(10.25, p.transformXY2LL(380, 180).getLon(), 1e-6) ;
   }

   @Test
   void drawMapDevoFillsAreasOfOneColor ()
   {
      // The left half of the source is red and the right half blue, and one point is sampled in
      // each half of the output.
      BufferedImage src = new BufferedImage(360, 180, BufferedImage.TYPE_INT_RGB) ;
      for (int row = 0; row < 180; row++)
         for (int col = 0; col < 360; col++)
            src.setRGB(col, row, col < 180 ? 0xFF0000 : 0x0000FF) ;
      Equirectangular p = new Equirectangular(360, 180, 0, 0) ;
      p.setSource(src) ;
      BufferedImage out = new BufferedImage(360, 180, BufferedImage.TYPE_INT_RGB) ;
      p.drawMapDevo(out.createGraphics()) ;
      assertEquals(0xFFFF0000, out.getRGB(100, 50)) ;
      assertEquals(0xFF0000FF, out.getRGB(300, 150)) ;
   }

   @Test
   void standardParallelFieldChangesTheMap ()
   {
      Equirectangular p = new Equirectangular(360, 180, 0, 0) ;
      assertEquals(1, p.getParameterCount()) ;
      DoubleParameter phi1 = (DoubleParameter) p.getParameter(0) ;
      assertEquals(0.0, phi1.getValue()) ;
      ProjField field = p.getParameterField(0) ;
      assertInstanceOf(ProjDoubleField.class, field) ;
      // Component 1 of the field is its text box, and postActionEvent acts as pressing Enter.
      JTextField text = (JTextField) field.getComponent(1) ;

      text.setText("60") ;
      text.postActionEvent() ;
      assertEquals(60.0, phi1.getValue()) ;
      // With phi1 at 60, cos 60 = 0.5 halves the x scale, so lon 90 lands at 180 + 45.
      assertEquals(180 + 45, p.transformLL2XY(90, 0).x, 1e-9) ;

      // Text that does not parse, and values of 95 and -1, each leave the value at 60 and reset
      // the text to "60.0".
      for (String bad : new String[] { "abc", "95", "-1" })
      {
         text.setText(bad) ;
         text.postActionEvent() ;
         assertEquals(60.0, phi1.getValue()) ;
         assertEquals("60.0", text.getText()) ;
      }
   }

   @Test
   void refusesBadArguments ()
   {
      Equirectangular p = new Equirectangular(360, 180, 0, 0) ;
      BufferedImage img = globe() ;
      // Latitudes beyond ±90, a 10 and -10 pair given in reversed order, and 200 in place of 180
      // must each throw.
      assertThrows(IllegalArgumentException.class, () -> p.setSource(img, 91, 180, -90, -180)) ;
      assertThrows(IllegalArgumentException.class, () -> p.setSource(img, 90, 180, -91, -180)) ;
      assertThrows(IllegalArgumentException.class, () -> p.setSource(img, -10, 180, 10, -180)) ;
      assertThrows(IllegalArgumentException.class, () -> p.setSource(img, 90, 200, -90, -180)) ;
      assertThrows(IllegalArgumentException.class, () -> p.setZoom(0)) ;
      assertThrows(IllegalArgumentException.class, () -> p.setCenter(0, 90.5)) ;
      assertThrows(IllegalArgumentException.class, () -> p.getParameter(1)) ;
      assertThrows(IllegalArgumentException.class, () -> p.getParameter(-1)) ;
      // The failed setZoom(0) leaves the zoom at 1.
      assertEquals(1.0, p.getZoom()) ;
   }
}
