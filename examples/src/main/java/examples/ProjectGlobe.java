package examples;

import gov.nasa.giss.geom.PointLL;
import gov.nasa.giss.map.proj.DoubleParameter;
import gov.nasa.giss.map.proj.Equirectangular;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/**
 * Projects an image of the whole globe (360 by 180 degrees) with the
 * equirectangular projection, with grid, border and a labelled path, and
 * writes it as a PNG file.
 *
 * Arguments: image output.png width height centerLon standardParallel
 */
public class ProjectGlobe
{
   public static void main (String[] args) throws Exception
   {
      if (args.length != 6)
      {
         System.err.println("Usage: ProjectGlobe image output.png width height centerLon standardParallel") ;
         System.exit(2) ;
      }

      int w = Integer.parseInt(args[2]) ;
      int h = Integer.parseInt(args[3]) ;

      Equirectangular proj = new Equirectangular(w, h, 10, 10) ;
      proj.setSource(ImageIO.read(new File(args[0]))) ;
      proj.setCenter(Double.parseDouble(args[4])) ;
      ((DoubleParameter) proj.getParameter(0)).setValue(Double.parseDouble(args[5])) ;
      proj.setGridLabeled(true) ;

      BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB) ;
      Graphics2D g2d = out.createGraphics() ;
      g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON) ;
      proj.paintCompleteMap(g2d) ;

      // A path from the south-west to the north-east, with a label along it
      PointLL[] path = new PointLL[121] ;

      for (int i = 0; i < path.length; i++)
      {
         path[i] = new PointLL(-120.0 + (2.0 * i), -50.0 + i * (100.0 / 120.0)) ;
      }

      proj.drawPath(g2d, path, new BasicStroke(2f), Color.RED, "A path", new Font(Font.SANS_SERIF, Font.BOLD, 14)) ;
      g2d.dispose() ;

      ImageIO.write(out, "png", new File(args[1])) ;
      System.out.println("Wrote " + args[1]) ;
   }
}
