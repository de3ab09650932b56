package gov.nasa.giss.map.proj;

import gov.nasa.giss.geom.PointLL;

import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * The equirectangular projection: x is in proportion to the longitude
 * from the center, scaled by the cosine of the standard parallel, and y
 * to the latitude.
 */
public class Equirectangular extends AbstractProjection
{
   private final DoubleParameter phi1Param_ ;
   private double cosPhi1_ = 1.0 ;

   /**
    * @param w The width of the output image in pixels
    * @param h The height of the output image in pixels
    * @param xm The left and right margin in pixels
    * @param ym The top and bottom margin in pixels
    */
   public Equirectangular (int w, int h, int xm, int ym)
   {
      super("Equirectangular", CYLINDRIC, w, h, xm, ym, PI, HALF_PI) ;
      phi1Param_ = new DoubleParameter("Standard parallel", 0.0, 0.0, 89.0) ;
      addParameter(phi1Param_) ;
   }

   /**
    * Apply the standard parallel: new size factors, then a new scaling.
    */
   @Override
   public void parameterChanged (ProjParameterEvent e)
   {
      cosPhi1_ = Math.cos(toRadians(phi1Param_.getValue())) ;
      setSizeFactors(PI * cosPhi1_, HALF_PI) ;
      autoscale() ;
   }

   @Override
   public Point2D.Double transformLL2XYIgnoreMargins (double lon, double lat)
   {
      if (Double.isNaN(lon) || !(Math.abs(lat) <= 90.0))
      {
         return null ;
      }

      double x = outCenterX_ + (rS_ * cosPhi1_ * lon2LambdaRad(lon)) ;
      double y = outCenterY_ - (rS_ * toRadians(lat)) ;

      return new Point2D.Double(x, y) ;
   }

   /**
    * @return The lon-lat position at x, y, or null off the map
    */
   @Override
   public PointLL transformXY2LL (double x, double y)
   {
      double lambda = (x - outCenterX_) * oneOverRS_ / cosPhi1_ ;
      double phi = (outCenterY_ - y) * oneOverRS_ ;

      if ((Math.abs(lambda) > PI) || (Math.abs(phi) > HALF_PI))
      {
         return null ;
      }

      return new PointLL(normalizeLon180(lambdaC_ + toDegrees(lambda)), toDegrees(phi)) ;
   }

   @Override
   protected void calculateInverseArray ()
   {
      for (int j = 0; j < outHeight_; j++)
      {
         for (int i = 0; i < outWidth_; i++)
         {
            if (!isWithinMargins(i, j))
            {
               continue ;
            }

            // Each pixel takes the position at its center.
            PointLL ll = transformXY2LL(i + 0.5, j + 0.5) ;

            if (ll == null)
            {
               continue ;
            }

            int offset = (j * outWidth_) + i ;
            invArrayLon_[offset] = ll.getLon() ;
            invArrayLat_[offset] = ll.getLat() ;

            int srcX = getSrcPixelX(ll.getLon()) ;
            int srcY = getSrcPixelY(ll.getLat()) ;

            if ((srcX >= 0) && (srcY >= 0))
            {
               invArray_[offset] = (srcY * srcWidth_) + srcX ;
            }
         }
      }
   }

   /**
    * The outline of the map is a rectangle.
    */
   @Override
   protected void drawBorderLines (Graphics2D g2d)
   {
      g2d.draw(new Rectangle2D.Double(outCenterX_ - xmRS_, outCenterY_ - ymRS_, 2 * xmRS_, 2 * ymRS_)) ;
   }
}
