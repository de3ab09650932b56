package gov.nasa.giss.graphics;

import java.awt.Graphics2D;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.util.Vector;

/**
 * A smooth curve through a series of points, made of cubic bezier
 * segments whose control points follow the neighbouring points
 * (a Catmull-Rom spline).
 */
public class Bezier
{
   private final Path2D.Double path_ = new Path2D.Double() ;

   /**
    * @param closed Whether the curve returns to its first point
    * @param points The points the curve passes through; a closed curve
    * may repeat its first point at the end
    */
   public Bezier (boolean closed, Vector<Point2D.Double> points)
   {
      int n = points.size() ;

      // A repeated first point would give a zero-length segment in the loop.
      if (closed && (n > 1) && points.firstElement().equals(points.lastElement()))
      {
         n-- ;
      }

      if (n == 0)
      {
         return ;
      }

      path_.moveTo(points.get(0).x, points.get(0).y) ;

      int segments = closed ? n : (n - 1) ;

      for (int i = 0; i < segments; i++)
      {
         Point2D.Double p0 = point(points, i - 1, n, closed) ;
         Point2D.Double p1 = point(points, i, n, closed) ;
         Point2D.Double p2 = point(points, i + 1, n, closed) ;
         Point2D.Double p3 = point(points, i + 2, n, closed) ;

         path_.curveTo(p1.x + ((p2.x - p0.x) / 6.0), p1.y + ((p2.y - p0.y) / 6.0),
               p2.x - ((p3.x - p1.x) / 6.0), p2.y - ((p3.y - p1.y) / 6.0),
               p2.x, p2.y) ;
      }

      if (closed)
      {
         path_.closePath() ;
      }
   }

   /**
    * The i-th point, wrapped around on a closed curve and held at the
    * ends of an open one.
    */
   private static Point2D.Double point (Vector<Point2D.Double> points, int i, int n, boolean closed)
   {
      if (closed)
      {
         return points.get((i + n) % n) ;
      }

      return points.get(Math.max(0, Math.min(n - 1, i))) ;
   }

   /**
    * Stroke the curve with the current stroke and color.
    */
   public void paint (Graphics2D g2d)
   {
      g2d.draw(path_) ;
   }
}
