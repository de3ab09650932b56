package gov.nasa.giss.map.proj;

import gov.nasa.giss.geom.PointLL;
import gov.nasa.giss.graphics.Bezier;
import gov.nasa.giss.graphics.GraphicUtilities;
import gov.nasa.giss.img.ImageUtilities;
import gov.nasa.giss.map.proj.gui.ProjBooleanField;
import gov.nasa.giss.map.proj.gui.ProjDoubleField;
import gov.nasa.giss.map.proj.gui.ProjField;
import gov.nasa.giss.map.proj.gui.ProjListField;
import gov.nasa.giss.text.PrintfFormat;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Toolkit;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.MemoryImageSource;
import java.util.ArrayList;
import java.util.Vector;

/**
 * Base class for map projections.  Subclasses supply the forward and
 * inverse transforms and the border; this class manages the scaling,
 * margins, center and zoom of the projection, the source image, and the
 * drawing of the map, grid, paths and border.
 */
abstract public class AbstractProjection implements ProjParameterListener
{
   //=============================================================================//
   // Projection property flags
   
   public static final int CYLINDRIC       = 0x000002 ;
   public static final int PSEUDOCYLINDRIC = 0x000004 ;
   public static final int CONIC           = 0x000008 ;
   public static final int POLYCONIC       = 0x000010 ;
   public static final int AZIMUTHAL       = 0x000020 ;
   public static final int PSEUDOAZIMUTHAL = 0x000040 ;

   public static final int ORTHOAPSIDAL    = 0x000080 ;

   public static final int PSEUDOCONIC     = 0x000100 ;

   public static final int OBLIQUE         = 0x020000 ;

   public static final int FUSION          = 0x040000 ;
   
   public static final int INTERRUPTED     = 0x080000 ;

   //=============================================================================//

   public static final double PI                = Math.PI ;
   public static final double HALF_PI           = PI/2 ;
   /**
    * PI2 is pi squared, about 9.87, not two pi.
    */
   public static final double PI2               = PI*PI ;
   public static final double RAD_PER_DEG       = PI/180.0 ;
   public static final double DEG_PER_RAD       = 180.0/PI ;
   public static final double SQRT2             = Math.sqrt(2.0) ;

   private static final double DEFAULT_LAMBDA_C = 0.0 ;
   private static final double DEFAULT_PHI_C    = 0.0 ;
   
   public static final double MIN_WIDTH         = 0.002 ;
   public static final double MIN_HEIGHT        = 0.002 ;
   
   //=============================================================================//
   // Rendering defaults
   
   private static final Color DEFAULT_BACKGROUND = Color.WHITE ;
   private static final Color DEFAULT_FOREGROUND = Color.BLACK ;

   private static final BasicStroke DEFAULT_BORDER_STROKE = new BasicStroke(1.75f) ;

   private static final BasicStroke DEFAULT_PATH_STROKE   = new BasicStroke(1f,
      BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);

   // Grid colors and strokes are optional

   private static final Color       DEFAULT_GRID_COLOR   = Color.GRAY ;
   private static final BasicStroke DEFAULT_GRID_STROKE = new BasicStroke(1) ;
   
   private BasicStroke borderStroke_ = DEFAULT_BORDER_STROKE ;
   
   //=============================================================================
   // Other requirements
   
   private static final int UNDEFINED             = -999 ;
   private static final double UNKNOWN            = 9999.0d ;
   protected static final double SMALL_VALUE      = 0.00001d ;
   protected static final int ITER_MAX            = 25 ;

   private static final PrintfFormat GRID_FORMATTER =
         new PrintfFormat("%.8G") ;

    //=============================================================================//
   // Properties of the source image
   
   private int[] srcPixels_ ;

   protected int   srcWidth_ = 1 ;
   private int   srcHeight_ = 1 ;

   private double srcCenterX_ ;
   private double srcCenterY_ ;

   // Longitude and latitude of the image center

   private double srcCenterLon_ ;
   private double srcCenterLat_ ;
   
   private double srcWidthDeg_ ;
   private double srcHeightDeg_ ;

   private double srcPixelPerDegLon_ ;
   private double srcPixelPerDegLat_ ;

   //=============================================================================
   
   // Output image size, center and margins

   protected int    outWidth_ = 2 ;
   protected int    outHeight_ = 2 ;
   protected int    outCenterX_ = 1 ;
   protected int    outCenterY_ = 1 ;
   private int    marginL_ = 0 ;
   /**
    * marginR_ and marginB_ are coordinates of the right and bottom limits, not widths. For
    * example, w=400 and xm=20 give a horizontal range of 20 to 380.
    */
   private int    marginR_ = outWidth_ ;
   private int    marginT_ = 0 ;
   private int    marginB_ = outHeight_ ;

   //=============================================================================//
   // Arrays for calculating and storing the inverse image 
   
   private boolean needsInverseRefresh_ = true ;

   protected int[] invArray_ ;   // Source pixel offset for each output pixel
   /**
    * Longitude and latitude for each output pixel, indexed like invArray_ as row * outWidth_ +
    * col; NaN where the pixel is not on the map.
    */
   protected double[] invArrayLon_ ;
   protected double[] invArrayLat_ ;
   /**
    * setCenter keeps lambdaC_ in -180 <= lambdaC_ < 180 and phiC_ in -90..90.
    */
   protected double lambdaC_ ;
   protected double phiC_ ;

   //=============================================================================//
   // Scaling variables
   
   // rFactor is the scale at zoom 1.0

   private double rFactor_ = 1.0 ;
   private double zoom_    = 1.0 ;
   /**
    * rS_ is pixels per radius at the current zoom (rFactor_ * zoom_), and oneOverRS_ is its cached
    * reciprocal. Both are set only by calculateScaling.
    */
   protected double rS_        = 1.0 ;
   protected double oneOverRS_ = 1.0 ;

   /** Half-width in pixels of the drawn map area */
   protected        int xMax_ ;
   
   /** Half-height in pixels of the drawn map area */
   protected        int yMax_ ;

   /**
    * These act as divisors in calculateScaling, so they must be positive before the first setSize.
    */
   private double xMaxOverR_ = 1.0 ;
   private double yMaxOverR_ = 1.0 ;
   /**
    * Half-width and half-height of the whole map in pixels at the current zoom. When zoomed in,
    * these can exceed xMax_ and yMax_.
    */
   protected double xmRS_ ;
   protected double ymRS_ ;
   
   //=============================================================================
   // Representing additional personalities of the projection
   
   private String name_ ;
   private int    properties_ ;
   private ArrayList<ExtraParameter> extraParams_ ;
   
   //=============================================================================//
   // Non-projection elements of the map
   
   private Color background_;
   
   private Color foreground_ = DEFAULT_FOREGROUND ;
   
   private double lonGridSpacing_ = 30.0 ;
   private double latGridSpacing_ = 30.0 ;
   
   private Color gridColor_ = DEFAULT_GRID_COLOR ;
   private BasicStroke gridStroke_ = DEFAULT_GRID_STROKE ;
   protected boolean gridLabeled_ = false ;
   protected int gridLabelAlternation_ = 2 ;
   protected Font gridFont_ ;
    
   private PointLL[] pathLLPoints_ ;
   private Color pathColor_ = Color.RED ;
   private BasicStroke pathStroke_ = DEFAULT_PATH_STROKE ;

   //=============================================================================
   // Until the constructor has finished, setSize only calculates the scaling
   // instead of running the full autoscale with its subclass hooks.

   private boolean initialized_ ;
   
   //=============================================================================//
   // Constructors
   //_____________________________________________________________________________//

   public AbstractProjection ()
   {
      // A subclass constructor must call the argument constructor explicitly; the implicit super()
      // always ends here.
      throw new IllegalArgumentException("Use a constructor which has arguments") ;
   }

   /**
    * Create a projection of the given output size and margins.
    * 
    * @param name The name of the projection
    * @param properties The property flags of the projection
    * @param w The width of the output image in pixels
    * @param h The height of the output image in pixels
    * @param xm The left and right margin in pixels
    * @param ym The top and bottom margin in pixels
    * @param xMaxOverR The half-width of the map in units of the radius
    * @param yMaxOverR The half-height of the map in units of the radius
    */
   public              AbstractProjection (String name,
                                      int    properties, 
                                      int    w,
                                      int    h,
                                      int    xm,
                                      int    ym,
                                      double xMaxOverR,
                                      double yMaxOverR)
   {
      name_ = name ;
      properties_ = properties ;

      // setCenter only raises the refresh flag, so it is harmless before the size is known.
      setCenter(DEFAULT_LAMBDA_C, DEFAULT_PHI_C) ;
      setBackground(DEFAULT_BACKGROUND) ;
      setForeground(DEFAULT_FOREGROUND) ;
      
      // The size factors must be set before setSize, because calculateScaling divides by them.
      setSizeFactors(xMaxOverR, yMaxOverR) ;
      setSize(w, h, xm, ym) ;
      
      // From here on, setSize runs the full autoscale, including the subclass hooks.
      initialized_ = true ;
   }

   //=============================================================================//
   // Accessors
   
   /**
    * Get the name for this projection type.
    */
   public String     getName () 
   {
      return name_ ;
   }

   /**
    * Get the property flags for this projection.
    */
   public int        getProperties ()
   {
      return properties_ ;
   }

   //=============================================================================
   
   /**
    * @return true if the projection is azimuthal
    */
   public boolean isAzimuthal()
   {
      return (properties_ & AZIMUTHAL) != 0 ;
   }

   /**
    * @return true if the center longitude of the projection can be changed
    */
   public boolean isRecenterableLon()
   {
      return true ;
   }

   /**
    * @return true if the center latitude of the projection can be changed,
    * which is the case for oblique projections
    */
   public boolean isRecenterableLat()
   {
      return isOblique() ;
   }

   //=============================================================================//
   
   /**
    * @return true if the projection is oblique
    */
   public boolean isOblique ()
   {
      return (properties_ & OBLIQUE) != 0 ;
   }

   /**
    * @return true if the projection is conic
    */
   public boolean isConic ()
   {
      return (properties_ & CONIC) != 0 ;
   }

   /**
    * @return true if the projection is pseudocylindric
    */
   public boolean isPseudocylindric ()
   {
      return (properties_ & PSEUDOCYLINDRIC) != 0 ;
   }

   //=============================================================================//
   
   /**
    * @return true if the projection is interrupted
    */
   public boolean isInterrupted ()
   {
      return (properties_ & INTERRUPTED) != 0 ;
   }

   /**
    * Set the half-width and half-height of the map in units of the radius,
    * which are used to scale the map to the available space.
    */
   protected void setSizeFactors (double xMaxOverR, double yMaxOverR)
   {
      xMaxOverR_ = xMaxOverR ;
      yMaxOverR_ = yMaxOverR ;
   }

   public Dimension getSize ()
   {
      return new Dimension(outWidth_, outHeight_) ;
   }

   public void setSize (int w, int h, int xm, int ym)
   {
      // Only a change of output size drops the inverse arrays so that refreshInverseArray
      // reallocates them at the new size. A change of margins alone keeps the arrays and only
      // recomputes them.
      if ((w != outWidth_) || (h != outHeight_))
      {
         invArray_ = null ;
      }
      
      outWidth_ = w ;
      outHeight_ = h ;
      marginL_ = xm ;
      marginR_ = w - xm ;
      marginT_ = ym ;
      marginB_ = h - ym ;

      // The center is truncated, so an odd width of 401 gives 200.
      outCenterX_ = (int) (0.5*(w)) ;
      outCenterY_ = (int) (0.5*(h)) ;

      // Before the constructor finishes, subclass field initializers have not run, so overrides of
      // prepareScaling and finishScaling would see default field values; only the base scaling
      // runs then.
      if (initialized_)
      {
         autoscale() ;
      }
      else
      {
         calculateScaling() ;
      }
   }

   public Dimension getMarginSize ()
   {
      return new Dimension(marginL_, marginT_) ;
   }
      
   //=============================================================================//
   // Scaling utilities
   
   /**
    * Compute the projection scaling, and other
    * variables which are consequences of the scaling.
    */
   protected final void autoscale ()
   //-----------------------------------------------------------------------------//
   {
      // prepareScaling runs before calculateScaling reads xMaxOverR_ and yMaxOverR_, so a change
      // made there through setSizeFactors takes effect in this pass. finishScaling sees the new
      // rS_, xMax_ and yMax_.
      prepareScaling() ;
      calculateScaling() ;
      finishScaling() ;
      setInverseArrayUpdate() ;
   }
     
   /**
    * Do any necessary preparation before determining the scaling of
    * the projection for the current dimensions.
    */
   protected void prepareScaling ()
   //-----------------------------------------------------------------------------//
   {
   }

   /**
    * Do any necessary postscaling needed for the projection type.
    */
   protected void finishScaling ()
   //-----------------------------------------------------------------------------//
   {
   }

   /**
    * Determine the scaling of the projection for the current
    * dimensions and zoom.
    */
   protected final void calculateScaling ()
   //-----------------------------------------------------------------------------//
   {
      // The usable size subtracts the left and top margin twice, so it assumes equal margins on
      // both sides, as setSize sets them.
      int uw = outWidth_ - (2 * marginL_) ;
      int uh = outHeight_ - (2 * marginT_) ;
      
      // Pixels per radius at zoom = 1.0
   	
      rFactor_ = 0.5 * Math.min(uw / xMaxOverR_, uh / yMaxOverR_) ; 
      
      // Example: w=400, h=300, xm=20, ym=10, xMaxOverR=2, yMaxOverR=1 give uw=360, uh=280 and
      // rFactor_=0.5*min(180, 280)=90. At zoom 2, rS_=180, xmRS_=360 and ymRS_=180. The margins
      // must leave a positive usable size for rS_ to be positive.
      rS_ = rFactor_ * zoom_ ;      //global scale (pixels per R)
      oneOverRS_ = 1.0 /rS_ ;        //inverse of global scale
      
      ymRS_ = yMaxOverR_ * rS_ ;
      xmRS_ = xMaxOverR_ * rS_ ;
      
      // Azimuthal and conic maps use the whole usable area; the others are
      // limited to the extent of the map itself.

      if (isAzimuthal() || isConic())
      {
         // Adding 0.5 before the int cast rounds the non-negative half sizes to the nearest pixel.
         xMax_ = (int) (0.5 * uw
               + 0.5) ;
         yMax_ = (int) (0.5 * uh
               + 0.5) ;
      }
      else
      {
         // With the example above, xMax_ = min(180, 360) = 180 and yMax_ = min(140, 180) = 140, so
         // zooming in never lets the half sizes exceed the usable area.
         xMax_ = (int) (Math.min(0.5 * uw, xmRS_)
               + 0.5) ;
         yMax_ = (int) (Math.min(0.5 * uh, ymRS_)
               + 0.5) ;
      }
      
      setInverseArrayUpdate() ;
   }
   
   //=============================================================================//
   // X-Y <-> L-L interface
   
   protected boolean isWithinMargins (Point2D.Double pt)
   {
      // A null point is one that could not be projected, so it counts as outside.
      if (pt == null)
      {
         return false ;
      }
      
      return isWithinMargins(pt.x, pt.y) ;
   }
   
   /**
    * Calculate X and Y coordinates using the currently defined
    * projection scaling, center, and dimension values.  This call
    * returns null for locations which cannot be projected or which
    * fall outside the margins.
    * 
    * @param lon Longitude
    * @param lat Latitude
    * 
    * @return The X and Y position corresponding to this lon-lat
    * position, or null.
    */
   public Point2D.Double transformLL2XY (double lon,
                                      double lat)
   {
      Point2D.Double result = transformLL2XYIgnoreMargins(lon, lat) ;
      
      if (result == null)
      {
         return result ;
      }
      
      if (isWithinMargins(result))
      {
         return result ;
      }
      
      return null ;
   }

   /**
    * @see #transformLL2XY(double, double)
    */
   public Point2D.Double transformLL2XY (PointLL ll)
   {
      Point2D.Double result = transformLL2XYIgnoreMargins(ll) ;
      
      if (result == null)
      {
         return result ;
      }
      
      if (isWithinMargins(result))
      {
         return result ;
      }
      
      return null ;
   }

   /**
    * Calculate integer XY coordinates from LL coordinates.
    * 
    * @return The X and Y position corresponding to this lon-lat
    * position as a point value, or null if the lon-lat value is not on
    * the projection.
    */
   public Point transformLL2XYInt (double lon, double lat)
   {
      Point2D.Double p2d = transformLL2XY(lon, lat) ;
      
      if (p2d == null)
      {
         return null ;
      }
      
      // The cast truncates toward zero, so 10.9 becomes 10 and -0.4 becomes 0.
      return new Point((int) p2d.x, (int) p2d.y) ;
   }

   /**
    * @param lon Longitude
    * @param lat Latitude
    * 
    * @return The X and Y position corresponding to this lon-lat
    * position.
    * 
    * @see #transformLL2XY(double, double)
    */
   abstract public Point2D.Double transformLL2XYIgnoreMargins (double lon, double lat) ;

   /**
    * Transform a LL value to XY, ignoring the margins.
    * 
    * @param ll
    * 
    * @return The X and Y position corresponding to this lon-lat
    * position.
    * 
    * @see #transformLL2XYIgnoreMargins(double, double)
    */
   public Point2D.Double transformLL2XYIgnoreMargins (PointLL ll)
   {
      return transformLL2XYIgnoreMargins(ll.getLon(), ll.getLat()) ;
   }

   /**
    * @param x
    * @param y
    * 
    * @return Whether a position is within the margin area of the image.
    */
   protected boolean isWithinMargins(double x, double y)
   {
      // This test must come first: every comparison with NaN is false, so a NaN coordinate would
      // otherwise pass the range test below.
      if (Double.isNaN(x) || Double.isNaN(y))
      {
         return false ;
      }

      // Allow a tolerance of 0.6 pixel beyond the margins
      
      if ((x < (marginL_ - 0.6)) || (y < (marginT_ - 0.6)) || (x > (marginR_ + 0.6)) || (y > (marginB_ + 0.6)))
      {
         return false ;
      }
      
      // For w=400 and xm=20, the accepted x range is 19.4 <= x <= 380.6.
      return true ;
   }
   
   /**
    * Calculate screen XY to LL coordinates.
    * 
    * @param x The X position along the image axis
    * @param y The Y position along the image axis
    * 
    * @return The L and P coordinates corresponding to this XY
    * position.
    */
   abstract public PointLL transformXY2LL (double x, double y) ;

   /**
    * Calculate screen XY to LL coordinates using the inverse array.  This
    * call returns null if the value is outside the map margins or outside
    * of the map.
    * 
    * @param x The X position along the image axis
    * @param y The Y position along the image axis
    * 
    * @return the L and P coordinates corresponding to this XY
    * position, or null if the coordinate is outside the projection.
    * @see #transformXY2LL(double, double)
    */
   public PointLL transformXY2LL (int x, int y)
   {
      // Any change to center, size, zoom or source geometry makes this lookup rebuild the whole
      // table, which costs one pass over every output pixel.
      if (needsInverseRefresh_)
      {
         refreshInverseArray() ;
      }
   
      // Check for values outside the margins

      if (!isWithinMargins(x, y))
      {
         return null ;
      }
      
      // Look up the lon-lat value

      int offset = (y * outWidth_) + x ;
      
      // The 0.6 pixel tolerance and marginR_ = w - xm let x reach w and y reach h when the margins
      // are zero, so the offset can fall past the end of the array. Pixels that the inverse
      // calculation left undefined hold NaN and also give null.
      if ((offset < 0) || (offset >= invArray_.length)
            || Double.isNaN(invArrayLon_[offset]) || Double.isNaN(invArrayLat_[offset]))
      {
         return null ;
      }
      
      return new PointLL(invArrayLon_[offset], invArrayLat_[offset]) ;
   }

   /**
    * @param xy
    * 
    * @return the L and P coordinates corresponding to this XY
    * position, or null if the coordinate is outside the projection.
    * @see #transformXY2LL(int, int)
    */
   public PointLL transformXY2LL (Point xy)
   {
      return transformXY2LL(xy.x, xy.y) ;
   }

   /**
    * Transforms a direction at a lon-lat position into a direction
    * on the projected map.
    * 
    * @param lon The longitude of the point
    * @param lat The latitude of the point
    * @param angleRad The lon-lat angle (in RADIANS) from true north
    * (90&deg; is East).
    * 
    * @return The x-y angle (in RADIANS) from up, or NaN if it cannot
    * be determined.
    */
   private double transformLLAngle2XYAngle (double lon, double lat, double angleRad)
   {
      // The cos(lat) divisor used for dot3 would be zero at the poles.
      if (Math.abs(lat) >= 90.0)
      {
         return Double.NaN ;
      }
      
      //---------- Find dot1 -----------------------------------------------//

      Point2D.Double dot1 = transformLL2XY(lon, lat) ;     // compute point on map

      // Each of the three points must project and lie within the margins, so directions near the
      // edge of the map give NaN.
      if (dot1 == null)
      {
         return Double.NaN ;
      }
      
      //---------- Find dot2 as N -----------------------------------------------//

      Point2D.Double dot2 = transformLL2XY(lon, lat+0.001) ;

      if (dot2 == null)
      {
         return Double.NaN ;
      }

      //---------- Find dot3 as angle -----------------------------------------------//
      
      Point2D.Double dot3 = transformLL2XY(lon + 0.001*Math.sin(angleRad)/Math.cos(toRadians(lat)), lat+0.001*Math.cos(angleRad)) ;

      // dot3 lies 0.001 degree along angleRad. The longitude step is divided by cos(lat) so that
      // east and north steps cover the same ground distance; for example, at lat 60 an eastward
      // step moves 0.002 degree of longitude.
      if (dot3 == null)
      {
         return Double.NaN ;
      }
      
      double dx3 = dot3.x - dot1.x;      //  setup for angle calc
      double dy3 = dot3.y - dot1.y;      //  setup for angle calc
      
      // Screen y grows downward, so -dy points up. The result is 0 for up and pi/2 for right,
      // measured clockwise.
      return Math.atan2(dx3, -dy3) ;
   }

   /**
    * Transforms a direction at a lon-lat position into a direction
    * on the projected map.
    * 
    * @param ll The position at which the angle should be calculated
    * @param angle The lon-lat angle (in RADIANS) from true north
    * (90&deg; is East).
    * 
    * @return The x-y angle (in RADIANS) from up, or NaN if it cannot
    * be determined.
    */
   public double transformLLAngle2XYAngle (PointLL ll,
                                      double                  angle)
   {
      return transformLLAngle2XYAngle(ll.getLon(), ll.getLat(), angle) ;
   }

   /**
    * Normalize a lon value by the center lon value.
    * 
    * @param lon The lon value
    * 
    * @return The center-subtracted value
    */
   protected double lon2Lambda(double lon)
   {
      // The result keeps both ends, -180 and 180. For example, lon 190 with center -10 gives 200,
      // which becomes -160.
      double lambda = lon - lambdaC_ ;
      
      while (lambda > 180.0)
      {
         lambda -= 360.0 ;
      }
      
      while (lambda < -180.0)
      {
         lambda += 360.0 ;
      }
      
      return lambda ;
   }
   
   /**
    * Normalize a lon value by the center lon value, and give it in radians
    * 
    * @param lon
    * @return the center-subtracted value in radians
    */
   protected double lon2LambdaRad(double lon)
   {
      return lon2Lambda(lon) * RAD_PER_DEG ;
   }

   //=============================================================================//
   // Map center and zoom
   
   /**
    * Get the current lon lat center of the projection.
    */
   public PointLL getCenter ()
   {
      return new PointLL(lambdaC_, phiC_);
   }

   /**
    * Set the projection center longitude, with the center latitude
    * set to 0.
    * 
    * @param lon The lon value to set to lambdaC_.
    * 
    * @see AbstractProjection#setCenter(double, double)
    */
   public void setCenter(double lon)   
   {
      // This form resets the center latitude to 0 rather than keeping the current one.
      setCenter(lon, 0.0) ;
   }

   /**
    * Set the projection center lambdaC_ and phiC_.
    * 
    * @param pt The new center
    */
   public void setCenter(PointLL pt)
   {
      setCenter(pt.getLon(), pt.getLat()) ;
   }
   
   /**
    * Set the projection center lambdaC_ and phiC_.
    * 
    * @param lon The lon value to set to lambdaC_.
    * @param lat The lat value to set to phiC_.
    */
   public void setCenter(double lon, double lat)
   {
      if ((lat < -90.0) || (lat > 90.0))
      {
         throw new IllegalArgumentException("Invalid latitude value.") ;
      }
      
      // Longitude is stored in -180 <= lon < 180, so a center of 180 is stored as -180.
      this.lambdaC_ = normalizeLon180(lon) ;
      this.phiC_ = lat ;
      setInverseArrayUpdate() ;
   }
   
   /**
    * Get the current zoom factor of the projection.
    */
   public double getZoom()
   {
      return zoom_ ;
   }
   
   public void setZoom(double zoom)
   {
      // A zero or negative zoom would make rS_ zero or negative and oneOverRS_ infinite or
      // negative.
      if (zoom <= 0.0)
      {
         throw new IllegalArgumentException("Illegal zoom factor") ;
      }
      
      // An unchanged zoom skips the rescale and the inverse array rebuild.
      if (zoom == zoom_)
      {
         return ;
      }
      
      zoom_ = zoom ;
      
      autoscale() ;
   }
   
   //=============================================================================//
   // Colours and Strokes for non-projection objects
   
   public Color getBackground()
   {
      return background_ ;
   }
   
   public void setBackground(Color color)
   {
      background_ = color ;
   }

   //=============================================================================

   /**
    * Get the color which will be used on the default implementations of
    * drawBorder to draw the border.
    */
   public Color                getForeground ()
   {
      return foreground_ ;
   }
   
   /**
    * Set the color which will be used on the default implementations of
    * drawBorder to draw the border.
    * 
    * @param color The new foreground color
    */
   public void setForeground ( Color color )
   {
      foreground_ = color ;
   }
   
   /**
    * Get the Stroke which will be used on the default implementations of
    * drawBorder to draw the border.  DO NOT ALTER THIS FIELD; IT IS
    * SHARED.
    */
   public BasicStroke          getBorderStroke ()
   {
      return borderStroke_ ;
   }

   public void setBorderStroke ( BasicStroke stroke )
   {
      borderStroke_ = stroke ;
   }

   //=============================================================================
    
   /**
    * Get the color of the map grid.
    */
   public Color                getGridColor ()
   {
      return gridColor_ ;
   }
   
   /**
    * Alter the map grid's color.
    * 
    * @param color The new color
    */
   public void setGridColor ( Color color )
   {
      gridColor_ = color ;
   }

   //=============================================================================//
    
   /**
    * Get the map grid stroke.  DO NOT ALTER THIS FIELD; IT IS SHARED.
    */
   public BasicStroke          getGridStroke ()
   {
      return gridStroke_ ;
   }

   /**
    * Alter the map grid's stroke.
    * 
    * @param stroke The new stroke
    */
   public void setGridStroke ( BasicStroke stroke )
   {
      gridStroke_ = stroke ;
   }

   //=============================================================================//
    
   /**
    * Set the same lon and lat grid spacing.
    */
   public void setGridSpacing (double spacing)
   {
      setGridSpacing(spacing,spacing) ;
   }

   /**
    * Set the map lon and lat grid spacing.
    * 
    * @param lonSpacing The lon grid spacing
    * @param latSpacing The lat grid spacing
    */
   public void setGridSpacing (double lonSpacing, double latSpacing)
   {
      setLonGridSpacing(lonSpacing) ;
      setLatGridSpacing(latSpacing) ;
   }

   /**
    * Get the map longitude grid spacing.
    */
   public double getLonGridSpacing () 
   {
      return lonGridSpacing_ ;
   }

   /**
    * Set the map lon grid spacing.
    * 
    * @param spacing The spacing
    */
   public void setLonGridSpacing (double spacing)
   {
      // Negative spacing becomes 0, and a spacing of 0 turns those grid lines off.
      lonGridSpacing_ = Math.max(spacing, 0.0) ;
   }

   /**
    * Get the map latitude grid spacing.
    */
   public double getLatGridSpacing () 
   {
      return latGridSpacing_ ;
   }

   /**
    * Alter the map latitude grid's spacing.
    * 
    * @param spacing The spacing
    */
   public void setLatGridSpacing (double spacing)
   {
      latGridSpacing_ = Math.max(spacing, 0.0) ;
   }
   
   //=============================================================================//
    
   public void setGridFont(Font f)
   {
      gridFont_ = f ;
   }
   
   public boolean canLabelGrid()
   {
      return false ;
   }
   
   public boolean isGridLabeled ()
   {
      return gridLabeled_ ;
   }

   public void setGridLabeled (boolean b)
   {
      gridLabeled_ = b ;
   }

   //=============================================================================//
   // Paths
   
   public PointLL[] getPathPoints ()
   {
      return pathLLPoints_;
   }

   public void setPathPoints ( PointLL[] points )
   {
      pathLLPoints_ = points ;
   }

   public Color                getPathColor()
   {
      return pathColor_ ;
   }

   public void setPathColor(Color color )
   {
      pathColor_ = color ;
   }

   /**
    * Get the stroke which will be used to draw a path on the
    * projection.  DO NOT ALTER THIS FIELD; IT IS SHARED.
    */
   public BasicStroke getPathStroke ()
   {
      return pathStroke_ ;
   }
   
   /**
    * Set the stroke which will be used to draw a path on the
    * projection.
    * 
    * @param stroke The stroke to use
    */
   public void setPathStroke ( BasicStroke stroke )
   {
      pathStroke_ = stroke ;
   }

   //=============================================================================//
   // Source image
   
   /**
    * Set the image to use as the source of the mapping, covering the
    * entire globe.
    * 
    * @param source The source image
    */
   public void setSource ( BufferedImage source )
   {
      // These bounds give a width of 360 degrees centered on lon 0, lat 0.
      setSource(source, 90, 180, -90, -180) ;
   }
   
   /**
    * Set the image to use as the source of the mapping, covering the
    * region specified.
    * 
    * @param source The source image, or null for none
    * @param upper The upper latitude bound
    * @param right The right longitude bound
    * @param lower The lower latitude bound
    * @param left The left longitude bound
    */
   public void setSource ( BufferedImage source,
                                          double upper,
                                          double right,
                                          double lower,
                                          double left )
   {
      if (upper > 90.0)
      {
         throw new IllegalArgumentException("Upper latitude bound > 90.") ;
      }

      if (lower < -90.0)
      {
         throw new IllegalArgumentException("Bottom latitude bound < -90.") ;
      }

      if (upper < lower)
      {
         throw new IllegalArgumentException("Upper latitude bound must be > lower.") ;
      }

      // Normalize left to -180 <= left < 180
      
      left = normalizeLon180(left) ;
      
      // Make sure right lies east of left
      
      while (right <= left)
      {
         right += 360 ;
      }

      // Examples: left 170 and right -170 give right 190, a 20 degree span centered on 180. Equal
      // left and right give a full 360 degree span, so the width is never zero.
      if ((right-left) > 360.0)
      {
         throw new IllegalArgumentException("Difference between left and right bounds > 360.") ;
      }
      
      double wdeg = right - left ;
      double hdeg = upper - lower ;
      
      // Each change of geometry flags a rebuild. A new image of the same size and bounds does not,
      // because invArray_ holds source pixel offsets, not colors.
      if (wdeg != srcWidthDeg_)
      {
         srcWidthDeg_ = wdeg ;
         setInverseArrayUpdate() ;
      }

      if (hdeg != srcHeightDeg_)
      {
         srcHeightDeg_ = hdeg ;
         setInverseArrayUpdate() ;
      }
      

      // The center longitude may lie outside -180..180, as 180 does in the example above;
      // getSrcPixelX wraps the offset from it.
      double clon = 0.5 * (right + left) ;
      double clat = 0.5 * (upper + lower) ;

      if (clon != srcCenterLon_)
      {
         srcCenterLon_ = clon ;
         setInverseArrayUpdate() ;
      }

      if (clat != srcCenterLat_)
      {
         srcCenterLat_ = clat ;
         setInverseArrayUpdate() ;
      }

      int wpxl ;
      int hpxl ;
      
      if (source == null)
      {
         srcPixels_ = null ;
         // With no image, a 2 by 2 placeholder size keeps the scale finite, and paintMap fills
         // with the background.
         wpxl = 2 ;
         hpxl = 2 ;
      }
      else
      {
         wpxl = source.getWidth(null) ;
         hpxl = source.getHeight(null) ;
         srcPixels_ = ImageUtilities.getARGBPixels(source) ;
      }
      
      if (wpxl != srcWidth_)
      {
         srcWidth_ = wpxl ;
         setInverseArrayUpdate() ;
      }
      
      if (hpxl != srcHeight_)
      {
         srcHeight_ = hpxl ;
         setInverseArrayUpdate() ;
      }
      
      
      srcCenterX_ = 0.5 * wpxl ;
      srcCenterY_ = 0.5 * hpxl ;

      // Example: a 2048 pixel wide image over 360 degrees gives about 5.69 pixels per degree.
      srcPixelPerDegLon_ = wpxl / wdeg ;
      srcPixelPerDegLat_ = hpxl / hdeg ;
   }

   //=============================================================================//
   // Additional parameters

   /**
    * @return the number of additional parameters this projection has
    */
   public int                  getParameterCount ()
   {
      // The list exists only after the first addParameter.
      if (extraParams_ == null)
      {
         return 0 ;
      }
      
      return extraParams_.size() ;
   }
   
   /**
    * @param pid Parameter number
    * 
    * @return Parameter pid for editing
    * 
    * @throws IllegalArgumentException if pid is out of bounds
    */
   public ExtraParameter getParameter ( int pid )
   {
      if ((extraParams_ == null) || (pid < 0) || (pid >= extraParams_.size()))
      {
         throw new IllegalArgumentException("Bad parameter number.") ;
      }
      
      return extraParams_.get(pid) ;
   }
   
   /**
    * (non-Javadoc)
    * @see gov.nasa.giss.map.proj.ProjParameterListener#parameterChanged(gov.nasa.giss.map.proj.ProjParameterEvent)
    */
   public void parameterChanged(ProjParameterEvent e)
   {

   }
   
   /**
    * Add the given parameter to the list of params in this projection
    */
   protected void addParameter(ExtraParameter param)
   {
      if (extraParams_ == null)
      {
         extraParams_ = new ArrayList<ExtraParameter>(5) ;
      }
      
      extraParams_.add(param) ;
      // The listener is registered before the initial event, so later changes reach
      // parameterChanged as well.
      param.setParent(this) ;
      param.addParameterListener(this) ;
      
      try
      {
         // The initial event lets the projection take up the parameter's starting value at once;
         // an exception from it does not stop the parameter from being added.
         parameterChanged(new ProjParameterEvent(param)) ;
      }
      catch (Exception ex)
      {
         // ignored
      }
   }

   /**
    * @param pid - Parameter number
    * 
    * @return a field with the appropriate input type for the given parameter
    */
   public ProjField getParameterField(int pid)
   {
      // A missing list or an out-of-range pid throws here rather than returning null.
      ExtraParameter xp = extraParams_.get(pid) ;
      
      if (xp == null)
      {
         return null ;
      }
      
      // Choose a field matching the parameter type
      
      if (xp instanceof DoubleParameter)
      {
         return new ProjDoubleField((DoubleParameter) xp) ;
      }
      
      if (xp instanceof BooleanParameter)
      {
         return new ProjBooleanField((BooleanParameter) xp) ;
      }
      
      if (xp instanceof ListParameter)
      {
         return new ProjListField((ListParameter) xp) ;
      }

      return null ;
   }

   //=============================================================================
   // Map rendering methods
   
   public void paintCompleteMap (Graphics2D g2d)
   {
      if (needsInverseRefresh_)
      {
         refreshInverseArray() ;
      }
      
      // Each later layer draws over the earlier ones: map, then path, grid and border.
      paintMap(g2d) ;
      drawPath(g2d, pathLLPoints_, pathStroke_, pathColor_) ;
      drawGrid(g2d) ;
      drawBorder(g2d) ;
   }

   /**
    * Paint the projected source image.
    */
   synchronized public void paintMap (Graphics2D g2d)
   {
      // Without source pixels, only the background is filled and the inverse array is not touched.
      if (srcPixels_ == null)
      {
         g2d.setColor(background_) ;
         g2d.fillRect(0, 0, outWidth_, outHeight_) ;
         return ;
      }
      
      if (needsInverseRefresh_)
      {
         refreshInverseArray() ;
      }

      // background_ must be non-null here.
      int backgroundRGB = background_.getRGB() ;
      int[] dstPixels = new int[outWidth_ * outHeight_] ;

      // src offsets are precalculated into the inverse array

      int offset = 0 ;
      int rowOffset = 0 ;

      for (int row = 0; row < outHeight_; row++)
      {
         rowOffset = row * outWidth_ ;

         for (int col = 0; col < outWidth_; col++)
         {
            offset = rowOffset + col ;

            // Offsets outside the source array, including UNDEFINED, show the background.
            if ((invArray_[offset] < 0) || (invArray_[offset] >= srcPixels_.length))
            {
               dstPixels[offset] = backgroundRGB ;
            }
            else
            {
               // A source pixel of ARGB 0, fully transparent black, is drawn as the background;
               // other transparent values pass through unchanged.
               if (srcPixels_[invArray_[offset]] == 0)
               {
                  dstPixels[offset] = backgroundRGB ;
               }
               else
               {
                  dstPixels[offset] = srcPixels_[invArray_[offset]] ;
               }
            }
         }
      }
      
      try
      {
         // The scan width equals outWidth_, which matches the row * outWidth_ + col layout of
         // dstPixels.
         g2d.drawImage(Toolkit.getDefaultToolkit().createImage(
               new MemoryImageSource(outWidth_, outHeight_, dstPixels, 0,
                     outWidth_)), 0, 0, null) ;
      }
      catch (Exception exc)
      {
         // A drawing failure is logged and the rest of the map is still drawn.
         System.out.println("ERROR: paintMap MemoryImageSource error") ;
         exc.printStackTrace() ;
      }
   }

   /**
    * Paint the projected source image as filled areas of uniform color.
    */
   public void drawMapDevo (Graphics2D g2d)
   {
      if (srcPixels_ == null)
      {
         g2d.setColor(background_) ;
         g2d.fillRect(0, 0, outWidth_, outHeight_) ;
         return ;
      }
      
      if (needsInverseRefresh_)
      {
         refreshInverseArray() ;
      }

      int backgroundRGB = background_.getRGB() ;
      int[] dstPixels = new int[outWidth_ * outHeight_] ;

      // src offsets are precalculated into the inverse array

      int offset = 0 ;
      int rowOffset = 0 ;

      for (int row = 0; row < outHeight_; row++)
      {
         rowOffset = row * outWidth_ ;

         for (int col = 0; col < outWidth_; col++)
         {
            offset = rowOffset + col ;

            if ((invArray_[offset] < 0) || (invArray_[offset] >= srcPixels_.length))
            {
               dstPixels[offset] = backgroundRGB ;
            }
            else
            {
               // Unlike paintMap, a zero pixel keeps its own value here.
               dstPixels[offset] = srcPixels_[invArray_[offset]] ;
            }
         }
      }

      // Collect runs of equal color in each row as areas

      Vector<ColorArea> areas = new Vector<ColorArea>(2000) ;

      // Each row is cut into runs of one color, each one pixel high.
      for (int row = 0; row < outHeight_; row++)
      {
         rowOffset = row * outWidth_ ;
         int first = 0 ;

         for (int col = 1; col < outWidth_; col++)
         {
            offset = rowOffset + col ;

            if (dstPixels[offset] != dstPixels[rowOffset + first])
            {
               Rectangle2D.Float area = new Rectangle2D.Float(
                     first, row, col - first, 1f) ;
      
               areas.add(new ColorArea(dstPixels[rowOffset + first], new Area(area))) ;
               first = col ;
            }
         }
         
         Rectangle2D.Float area = new Rectangle2D.Float(
               first, row, outWidth_ - first, 1f) ;

         areas.add(new ColorArea(dstPixels[rowOffset + first], new Area(area))) ;

         // The merge compares every area with every other, so flushing past 1975 areas keeps each
         // merge pass bounded.
         if (areas.size() > 1975)
         {
            drawPrintAreasDevo(g2d, areas) ;
            areas.clear() ;
         }
         
      }
      
      drawPrintAreasDevo(g2d, areas) ;
   }

   //_____________________________________________________________________________//
   
   private class ColorArea
   {
      public int colorval_ ;
      public Area area_ ;

      ColorArea(int colorval,
            Area area)
      {
         colorval_ = colorval ;
         area_ = area ;
      }
   }   

   //=============================================================================//
   // Merge the areas which have the same color and fill each merged area.
   // The list is emptied.

   private void drawPrintAreasDevo (Graphics2D g2d, Vector<ColorArea> areas)
   {
      while (areas.size() > 0)
      {
         // The list is scanned from the end so that removing entries does not shift those not yet
         // visited.
         ColorArea carea = areas.remove(areas.size() - 1) ;
         int colorval = carea.colorval_ ;
         Area area = carea.area_ ;

         for (int i = areas.size() - 1; i >= 0; i--)
         {
            carea = areas.elementAt(i) ;

            if (carea.colorval_ == colorval)
            {
               area.add(carea.area_) ;
               areas.remove(i) ;
            }
         }

         // All runs of this color are merged into one area and filled with a single call.
         g2d.setColor(new Color(colorval)) ;
         g2d.fill(area) ;
      }
   }

   //=============================================================================//
    
   /**
    * Draw the lon-lat grid with the grid stroke and color.
    * 
    * @param g2d The graphics object to use for drawing.
    */
   public void drawGrid(Graphics2D g2d)
   {
      drawGrid(g2d, gridStroke_, gridColor_) ;
   }

   /**
    * Draw the lon-lat grid.
    * 
    * @param g2d The graphics object to use for drawing.
    * @param stroke The Stroke to use for the grid
    * @param color The color to use
    */
   public void drawGrid(Graphics2D g2d, BasicStroke stroke, Color color)
   {
      // A null color or stroke turns the grid off.
      if ((color == null) || (stroke == null))
      {
         return ;
      }
      
      g2d.setColor(color) ;
      g2d.setStroke(stroke) ;
      g2d.setFont(gridFont_) ;

      drawParallels(g2d) ;
      drawMeridians(g2d) ;
   }

   /**
    * Draw the parallels of the grid.
    * 
    * @param g2d The graphics object to use for drawing
    */
   protected void drawParallels(Graphics2D g2d)
   {
      if (latGridSpacing_ <= 0.0)
      {
         return ;
      }
      
      String label = null ;
      
      // Draw the equator and each pair of parallels north and south of it
   	
      int steps = (int) Math.ceil(90.0 / latGridSpacing_) ;
      
      // Example: a spacing of 30 gives steps=3, which draws 0, 30N, 60N, 30S and 60S; 90 is never
      // drawn. A spacing of 20 gives steps=5, up to 80N and 80S.
      for (int j = 0; j < steps; j++)
      {
         double lat = latGridSpacing_ * j ;
         // Labels go on every gridLabelAlternation_-th parallel, with the N and S pair sharing the
         // decision. The equator is labeled "0N".
         boolean showLabel = gridLabeled_ && (gridLabelAlternation_ > 0) && ((j % gridLabelAlternation_) == 0) ;

         if (showLabel)
         {
            label = GRID_FORMATTER.sprintf(lat) + "N" ;
         }
         else
         {
            label = null ;
         }

         drawParallel(g2d, lat, label) ;
         
         // The equator is drawn only once.
         if (lat > 0)
         {
            if (showLabel)
            {
               label = GRID_FORMATTER.sprintf(lat) + "S" ;
            }
            else
            {
               label = null ;
            }
            
            drawParallel(g2d, -lat, label) ;
         }
      }
   }

   /**
    * Draw a single parallel.
    * 
    * @param g2d The graphics object to use for drawing
    * @param lat The latitude to draw
    * @param label The label of the parallel, or null
    */
   protected void drawParallel (Graphics2D g2d,
                        double lat,
                        String label)
   {
      // exclude the limiting values while performing calculations
         
      double llon = lambdaC_ - 180.0 + SMALL_VALUE ;
      // For a center of 0, this gives -179.99999 to 179.99999.
      double rlon = lambdaC_ + 180.0 - SMALL_VALUE ;

      // Pseudocylindric parallels are straight lines between the left and right points
      
      if ((properties_ & PSEUDOCYLINDRIC) != 0)
      {
         // If either end does not project within the margins, nothing is drawn for this parallel.
         Point2D.Double dot1 = transformLL2XY(llon, lat) ;
         Point2D.Double dot2 = transformLL2XY(rlon, lat) ;
         
         if ((dot1 != null) && (dot2 != null))
         {
            Path2D.Double path = new Path2D.Double() ;
            path.moveTo((float) dot1.x, (float) dot1.y) ;
            path.lineTo((float) dot2.x, (float) dot2.y) ;
            
            g2d.draw(path) ;
         }
         
         return ;
      }

      // All other types use points every 0.5 degree of longitude
      
      double istep = 0.5 ;
      // 720 steps give 721 points.
      int isteps = (int) (360.0 / istep) ;

      PointLL[] latPoints = new PointLL[isteps + 1] ;
      
      for (int ilon = 0; ilon <= isteps; ilon++)
      {
         double lon = llon + (istep * ilon) ;
         
         if (latPoints[ilon] == null)
         {
            latPoints[ilon] = new PointLL(lon, lat) ;
         }
         else
         {
            latPoints[ilon].setLat(lat) ;
         }
      }
   	
      // translatePath breaks the line wherever it leaves the map or jumps across it.
      drawGridLine(g2d, latPoints, label) ;
   }
      
   //=============================================================================//
   
   /**
    * Draw the meridians of the grid.
    * 
    * @param g2d The graphics object to use for drawing
    */
   protected void drawMeridians(Graphics2D g2d)
   {
      if (lonGridSpacing_ <= 0.0)
      {
         return ;
      }
      
      String label = null ;
      
      // Draw the prime meridian and each pair of meridians east and west of it
   	
      int steps = (int) (180.0 / lonGridSpacing_) ;
      
      // Example: a spacing of 30 gives 0 and 30..180 E, and 30..150 W. 180 and 0 are each drawn
      // once, since -180 and -0 are the same meridians.
      for (int i = 0; i <= steps; i++)
      {
         double lon = lonGridSpacing_ * i ;
         boolean showLabel = gridLabeled_ && (gridLabelAlternation_ > 0) && ((i % gridLabelAlternation_) == 0) ;
         
         if (showLabel)
         {
            label = GRID_FORMATTER.sprintf(lon) + "E" ;
         }
         else
         {
            label = null ;
         }
         
         drawMeridian(g2d, lon, label) ;
         
         if ((lon > 0) && (lon < 180.0))
         {
            if (showLabel)
            {
               label = GRID_FORMATTER.sprintf(lon) + "W" ;
            }
            else
            {
               label = null ;
            }
          
            drawMeridian(g2d, -lon, label) ;
         }
      }
   }

   //_____________________________________________________________________________//

   protected void drawMeridian (Graphics2D g2d,
                           double lon,
                           String label)
   {
      // For these types, skip the meridian opposite the center

      if ((((properties_ & PSEUDOCYLINDRIC) != 0) || ((properties_ & POLYCONIC) != 0) || ((properties_ & ORTHOAPSIDAL) != 0)))
      {
         // diff is brought into 0..360 first; for example, lon -170 with center 10 gives -180,
         // which becomes 180 and is skipped.
         double diff = (lon - lambdaC_) ;
         
         while (diff > 360.0)
         {
            diff -= 360.0 ;
         }
         
         while (diff < 0.0)
         {
            diff += 360.0 ;
         }
         
         if (Math.abs(diff-180) < SMALL_VALUE)
         {
            return ;
         }
      }

      double jstep = 0.25 ;
      // 720 steps of 0.25 degree give 721 points from pole to pole.
      int jsteps = (int) (180.0 / jstep) ;

      PointLL[] llpts = new PointLL[jsteps + 1] ;
      
      for (int jj = 0; jj <= jsteps; jj++)
      {
         double lat = -90 + (jstep * jj) ;
         
         // Keep the end points just off the poles

         if (jj == 0)
         {
            // This avoids evaluating exactly at ±90, where every meridian meets.
            lat = -89.995 ;
         }
         else if (jj == jsteps)
         {
            lat = 89.995 ;
         }
         
         llpts[jj] = new PointLL(lon, lat) ;
      }
      
      drawGridLine(g2d, llpts, label) ;
   }

   /**
    * Draw a grid line, with its label along it when it has one.
    */
   private void drawGridLine (Graphics2D g2d, PointLL[] llPoints, String label)
   {
      if (label == null)
      {
         drawBezier(g2d, translatePath(llPoints)) ;
      }
      else
      {
         // drawGrid has set the grid's stroke, color and font.
         drawPath(g2d, llPoints, (BasicStroke) g2d.getStroke(), g2d.getColor(), label, g2d.getFont()) ;
      }
   }

   /**
    * Draw each null-separated segment of the points as a bezier curve.
    * 
    * @param g2d The graphics object to use for drawing
    */
   protected void drawBezier(Graphics2D g2d, Point2D.Double[] points)
   {
      // One vector is reused for every segment and emptied after each one is drawn.
      Vector<Point2D.Double> segment = new Vector<Point2D.Double>(points.length) ;

      Point2D.Double prevPt = null ;
         
      for (Point2D.Double point : points)
      {
         if (point == null)
         {
            // prevPt only records whether the current segment has points.
            if (prevPt != null)
            {
               drawBezier(g2d, segment) ;
               segment.removeAllElements() ;
            }
            
            prevPt = null ;
         }
         else         
         {
            segment.add(point) ;
            prevPt = new Point2D.Double(point.x, point.y) ;
         }
      }
   	
      // The last segment has no trailing null, so it is drawn here. An empty or one-point segment
      // is skipped.
      drawBezier(g2d, segment) ;
   }

   /**
    * Draw a bezier curve through the points.
    */
   protected void drawBezier(Graphics2D g2d, Vector<Point2D.Double> points)
   {
      if (points.size() < 2)
      {
         return ;
      }
      
      Point2D.Double first = points.firstElement() ;
      Point2D.Double last = points.lastElement() ;

      // A curve is drawn closed only when the first and last points are exactly equal.
      boolean closed = (first.x == last.x) && (first.y == last.y) ;
      
      new Bezier(closed, points).paint(g2d) ;
   }

   //=============================================================================//
      
   /**
    * Draw a dot at a specified location.
    * 
    * @param g2d THe graphics device to use to draw the dot
    * @param llPoint The ll position at which to draw the dot
    * @param stroke The stroke to use, or null for none
    * @param fillColor The color to fill it with, or null for outline only
    * @param edgeColor The color to stroke it with, or null for fill only
    * @param radius The radius of the dot, in pixels
    */
   public void drawDot(Graphics2D g2d, PointLL llPoint,
         BasicStroke stroke, Color fillColor, Color edgeColor,
         double radius)
   {
      if ((fillColor == null) && (edgeColor == null))
      {
         return ;
      }
      
      // Dots whose center is off the map or outside the margins are not drawn.
      Point2D.Double xy = transformLL2XY(llPoint.getLon(), llPoint.getLat()) ;
      
      if (xy == null)
      {
         return ;
      }

      Ellipse2D.Double dot = new Ellipse2D.Double(xy.getX() - radius,
            xy.getY() - radius, radius * 2.0, radius * 2.0) ;
         
      if (fillColor != null)
      {
         g2d.setColor(fillColor) ;
         g2d.fill(dot) ;
      }
      
      // Drawing an outline needs both an edge color and a stroke.
      if ((edgeColor != null) && (stroke != null))
      {
         g2d.setColor(edgeColor) ;
         g2d.setStroke(stroke) ;
         g2d.draw(dot) ;
      }
   }

   //=============================================================================//
   
   public void drawPath(Graphics2D g2d)
   {
      drawPath(g2d, pathLLPoints_, pathStroke_, pathColor_) ;
   }

   /**
    * Draws a path with the path stroke and color.
    * 
    * @param g2d The graphics object to use for drawing
    * @param llPoints The points defining the path
    */
   public void drawPath(Graphics2D g2d, PointLL[] llPoints)
   {
      drawPath(g2d, llPoints, pathStroke_, pathColor_) ;
   }

   /**
    * Draws a path.
    *  
    * @param g2d The graphics object to use for drawing
    * @param llPoints The points defining the path
    * @param stroke The Stroke to render the path with
    * @param color The color of the path
    */
   public void drawPath(Graphics2D g2d,
         PointLL[] llPoints,
         BasicStroke stroke,
         Color color)
   {
      drawPath(g2d, llPoints, stroke, color, null, null) ;
   }

   /**
    * Draws a path with an optional label.  If a stretch of the path
    * has room for the label, the label is drawn along it and the path
    * is left out under the label.
    *
    * @param g2d The graphics device to draw the path into
    * @param llPoints An array of the ll points
    * @param stroke The stroke to use in the drawn path
    * @param color The color to draw the path with
    * @param ltext Text to be drawn as a label along the path
    * @param lfont The font to use to draw the label
    */
   public void drawPath(Graphics2D g2d,
         PointLL[] llPoints,
         BasicStroke stroke,
         Color color,
         String ltext,
         Font lfont)
   {
      // A fully transparent color draws nothing, so it returns early.
      if ((llPoints == null) || (llPoints.length == 0)
            || (stroke == null) || (color == null) || (color.getAlpha() == 0))
      {
         return ;
      }

      g2d.setColor(color) ;
      g2d.setStroke(stroke) ;

      Point2D.Double[] xyPoints = translatePath(llPoints) ;
      
      // Label along the path, rotated to the direction of the path
      // at the label position.

      Polygon lpoly = null ;
      
      // With more than 50 points, the first i is at least 12 and the last below length - 10, so
      // the window i-5..i+5 always stays inside the array.
      if ((ltext != null) && (lfont != null) && (ltext.length() > 0) && (xyPoints.length > 50))
      {
         g2d.setFont(lfont) ;
         FontMetrics fm = g2d.getFontMetrics() ;
         int twidth = fm.stringWidth(ltext) ;

         loop:
         for (int i = xyPoints.length / 4; i < (xyPoints.length - 10); i += 5)
         {
            boolean goodpt = true ;

            // The neighbouring points must all be drawn

            for (int j = -5; j < 6; j++)
            {
               if (xyPoints[i+j] == null)
               {
                  goodpt = false ;
                  break ;
               }
            }

            if (goodpt)
            {
               Point2D.Double center = xyPoints[i] ;
               Point2D.Double pa = xyPoints[i-3] ;
               Point2D.Double pb = xyPoints[i+3] ;
               double dx = pb.x - pa.x ;
               double dy = pb.y - pa.y ;
               // The direction is taken from the points three steps either side of the label
               // position.
               double rad = Math.atan2(dy, dx) ;
               
               // The angle is folded into -90 to 90 degrees so the text never reads upside down.
               if (rad > HALF_PI)
               {
                  rad -= PI ;
               }

               if (rad < -HALF_PI)
               {
                  rad += PI ;
               }

               float px = (float) center.x ;
               float py = (float) center.y ;
               // Drawing at (-hw, hh) centers the text on the point, with half the ascent above
               // and half below.
               float hw = (float) (0.5 * twidth) ;
               float hh = (float) (0.5 * fm.getAscent()) ;

               // Test to see that all four corners are on the map
               
               Point[] pc = findLabelCorners(px, py, twidth, fm.getAscent(), (float) rad) ;

               // transformXY2LL uses the inverse table, so a null corner means it lies off the map
               // or outside the margins.
               if ((transformXY2LL(pc[0]) != null) && (transformXY2LL(pc[1]) != null)
                     && (transformXY2LL(pc[2]) != null) && (transformXY2LL(pc[3]) != null))
               {
                  // If they are, write the label and save the polygon.

                  g2d.translate(px, py) ;
                  g2d.rotate(rad) ;
                  GraphicUtilities.drawString(g2d, ltext, -hw, hh) ;
                  // The transforms are undone in reverse order.
                  g2d.rotate(-rad) ;
                  g2d.translate(-px, -py) ;

                  // The label box is kept so that path points inside it are left out below.
                  lpoly = new Polygon(new int[]
                        {
                              pc[0].x, pc[1].x, pc[2].x, pc[3].x
                        }, new int[]
                        {
                              pc[0].y, pc[1].y, pc[2].y, pc[3].y
                        }, 4) ;

                  // Only the first position that fits is used.
                  break loop ;
               }
            }
         }
      }
      
      Path2D.Double path = new Path2D.Double() ;
      
      for (Point2D.Double pt : xyPoints)
      {
         if (pt == null)
         {
            // A null current point means the path is empty, so only non-empty parts are drawn.
            if (path.getCurrentPoint() != null)
            {
               g2d.draw(path) ;
            }
            
            path.reset() ;
         }
         else
         {
            float px = (float) pt.x ;
            float py = (float) pt.y ;
         
            // A point inside the label box ends the current stroke; the next point outside starts
            // a new one with moveTo.
            if ((lpoly != null) && lpoly.contains(px, py))
            {
               if (path.getCurrentPoint() != null)
               {
                  g2d.draw(path) ;
               }
               
               path.reset() ;
            }
            else
            {
               if (path.getCurrentPoint() != null)
               {
                  path.lineTo(px, py) ;
               }
               else
               {
                  path.moveTo(px, py) ;
               }
            }
         }
      }

      if (path.getCurrentPoint() != null)
      {
         g2d.draw(path) ;
      }
   }
   
   //_____________________________________________________________________________//
   
   private Point[] findLabelCorners (float px, float py, float w, float h, float angle)
   {
      // The box is 1.2 times the text width and height.
      float hw = (float) (0.6 * w) ;
      float hh = (float) (0.6 * h) ;
      float cosA = (float) Math.cos(angle) ;
      float sinA = (float) Math.sin(angle) ;
      
      // The four corners come out in order around the rotated box.
      int px1 = (int) (px + (hw * cosA) - (hh * sinA)) ;
      int px2 = (int) (px + (hw * cosA) + (hh * sinA)) ;
      int px3 = (int) (px - (hw * cosA) + (hh * sinA)) ;
      int px4 = (int) (px - (hw * cosA) - (hh * sinA)) ;
      int py1 = (int) (py + (hw * sinA) + (hh * cosA)) ;
      int py2 = (int) (py + (hw * sinA) - (hh * cosA)) ;
      int py3 = (int) (py - (hw * sinA) - (hh * cosA)) ;
      int py4 = (int) (py - (hw * sinA) + (hh * cosA)) ;
      
      return new Point[]
         {
            new Point(px1, py1),
            new Point(px2, py2),
            new Point(px3, py3),
            new Point(px4, py4)
         } ;
   }
   
   //=============================================================================//
   
   /**
    *  Draw the border of the current projection.
    * 
    * @param g2d The graphics object to use for drawing
    */
   public void drawBorder (Graphics2D g2d)
   {
      drawBorder(g2d, getBorderStroke(), getForeground()) ;
   }

   /**
    *  Draw the border of the current projection.
    *  
    * @param g2d The graphics object to use for drawing
    * @param stroke The Stroke to render the border with
    * @param color The color to draw the border in
    */
   public void drawBorder (Graphics2D g2d, BasicStroke stroke, Color color)
   {
      if ((stroke == null) || (color == null))
      {
         return ;
      }
      
      g2d.setStroke(stroke) ;
      g2d.setColor(color) ;
      
      drawBorderLines(g2d) ;
   }

   /**
    * Draw the lines of the border with the current stroke and color.
    * 
    * @param g2d The graphics object to use for drawing
    */
   abstract protected void drawBorderLines (Graphics2D g2d) ;

   //=============================================================================
   
   /**
    * Convert the given lon to a column of the source image.
    * 
    * @param lon The longitude to calculate from
    * 
    * @return A value from 0 &le; x &lt; width, if the lon is on the
    * source image, else -1.
    */
   protected int getSrcPixelX (double lon)
   {
      // Returns -1 for longitudes outside the image span.
      if (srcWidth_ < 1)
      {
         return -1 ;
      }
      
      // Normalize the lon offset from the image center to -180..180
      
      double dlon = lon - srcCenterLon_ ;
         
      // The offset from the image center is normalized to -180..180.
      while (dlon < -180.0)
      {
         dlon += 360.0 ;
      }

      while (dlon > 180.0)
      {
         dlon -= 360.0 ;
      }

      // Example: 360 pixels over 360 degrees give 1 pixel per degree and a center column of 180;
      // lon = center + 0.7 gives 180.2, truncated to 180. Results between -1 and 0 also truncate
      // to 0.
      int x = (int) (srcCenterX_ + srcPixelPerDegLon_ * dlon - 0.5) ;
      
      if ((x >= 0) && (x < srcWidth_))
      {
         return x ;
      }
      
      return -1 ;
   }
   
   /**
    * Convert the given lat to a row of the source image.
    * 
    * @param lat The latitude value to calculate from
    * 
    * @return A value from 0 &le; y &lt; height, if the lat is on the
    * source image, else -1.
    */
   protected int getSrcPixelY (double lat)
   {
      if (srcHeight_ < 1)
      {
         return -1 ;
      }
      
      // Rows grow downward, so latitude is subtracted from the center row.
      int y = (int) (srcCenterY_ - srcPixelPerDegLat_ * (lat - srcCenterLat_) - 0.5) ;
      
      if ((y >= 0) && (y < srcHeight_))
      {
         return y ;
      }
      
      return -1 ;
   }

   //=============================================================================
   
   /**
    * Force a recalculation of the inverse map before its next use.
    */
   protected void setInverseArrayUpdate ()
   {
      needsInverseRefresh_ = true ;
   }
   
   /**
    * Regenerates the inverse arrays used for converting XY to LL and
    * for painting the map.  The arrays are created if they do not exist.
    */
   private void refreshInverseArray ()
   {
      // Allocation depends only on invArray_ being null; setSize nulls it whenever the size
      // changes, so the three arrays always hold outWidth_ * outHeight_ entries.
      if (invArray_ == null)
      {
         invArray_ = new int[outWidth_ * outHeight_] ;
         invArrayLon_ = new double[outWidth_ * outHeight_] ;
         invArrayLat_ = new double[outWidth_ * outHeight_] ;
      }
  
      // Mark every pixel as undefined

      for (int j = 0; j < outHeight_; j++)
      {
         for (int i = 0; i < outWidth_; i++)
         {
            int offset = (j * outWidth_) + i ;
            // UNDEFINED is negative, so paintMap draws the background for every pixel that
            // calculateInverseArray does not fill.
            invArray_[offset] = UNDEFINED ;
            invArrayLon_[offset] = Double.NaN ;
            invArrayLat_[offset] = Double.NaN ;
         }
      }
      
      // The subclass fills only the pixels that lie on the map.
      calculateInverseArray() ;
      
      // The flag is cleared only after calculateInverseArray returns; if it throws, the next use
      // tries the rebuild again.
      needsInverseRefresh_ = false ;
   }

   //_____________________________________________________________________________//

   protected abstract void calculateInverseArray() ;
   
   //=============================================================================//
   // Util

   /**
    * Return the lon value normalized to -180 &le; lon &lt; 180.
    */
   protected static double normalizeLon180 (double lon)
   {
      // The result is in -180 <= lon < 180; 180 gives -180.
      while (lon < -180.0)
      {
         lon += 360.0 ;
      }
      
      while (lon >= 180.0)
      {
         lon -= 360.0 ;
      }
      
      return lon ;
   }

   /**
    * Return the lon value normalized to 0 &le; lon &lt; 360.
    */
   protected static double normalizeLon360 (double lon)
   {
      // The result is in 0 <= lon < 360; 360 gives 0.
      while (lon < 0.0)
      {
         lon += 360.0 ;
      }
      
      while (lon >= 360.0)
      {
         lon -= 360.0 ;
      }
      
      return lon ;
   }

   /**
    * Translate a path of lon-lat points to XY points.  Null values in the
    * result separate the parts of the path which are to be drawn
    * separately, such as where the path leaves the map or jumps across it.
    * Where the path crosses the edge of the map, a point near the edge
    * is added.
    * 
    * @param llPoints The lon-lat points; null values break the path
    * 
    * @return The XY points, with null values between separate parts
    */
   protected Point2D.Double[] translatePath (PointLL[] llPoints)
   {
      Point2D.Double prevDot = null ;
      PointLL prevLL = null ;
      Point2D.Double midDot = null ;

      // An empty input gives an empty result; the input array must be non-null.
      Vector<Point2D.Double> v = new Vector<Point2D.Double>(llPoints.length + 50) ;
      
      for (PointLL ll : llPoints)
      {
         if (ll == null)
         {
            // A null entry ends a part of the path, and consecutive nulls are not added.
            if ((v.size() > 0) && (v.lastElement() != null))
            {
               v.add(null) ;
            }
            
            prevDot = null ;
            prevLL = null ;
            continue ;
         }
         
         double lon = ll.getLon() ;
         double lat = ll.getLat() ;
         
         Point2D.Double dot = transformLL2XY(lon, lat) ;

         if (dot != null)
         {
            if (!isWithinMargins(dot.x, dot.y))
            {
               dot = null ;
            }
         }
         
         // Handle beginning points

         if (prevLL == null)
         {
            if (dot != null)
            {
               v.add(dot) ;
               prevDot = dot ;
               prevLL = ll.copy() ;
            }
            else
            {
               prevDot = null ;
               // An off-map first point is kept, so the next on-map point can search for the edge
               // from it.
               prevLL = ll.copy() ;
            }

            continue ;
         }
      	
         // When both ends are off the map, the path is broken and no edge search is done, so a
         // segment that passes through the map between them is not drawn.
         if ((dot == null) && (prevDot == null))
         {
            if ((v.size() > 0) && (v.lastElement() != null))
            {
               v.add(null) ;
            }
            
            prevDot = null ;
            prevLL = ll.copy();
            continue ;
         }
      
         // Both ends of the section are on the map

         if ((dot != null) && (prevDot != null))
         {
            // The midpoint is used to tell a short step from a jump across the map.
            Object[] mid = findMidpoint(ll, prevLL) ;

            if (mid != null)
            {
               midDot = (Point2D.Double) mid[1] ;
            }
            else
            {
               midDot = null ;
            }

            // An off-map midpoint means the segment leaves the map between two on-map points.
            if (midDot == null)
            {
               // The midpoint is off the map; break the path.

               v.add(null) ;
            }
            else
            {
               // Compare the two halves with the whole to detect
               // jumps across the map.

               double dx1 = midDot.x-prevDot.x ;
               double dx2 = dot.x-midDot.x ;
               double dx12 = dot.x-prevDot.x ;
               double dy1 = midDot.y-prevDot.y ;
               double dy2 = dot.y-midDot.y ;
               double dy12 = dot.y-prevDot.y ;

               double d1 = Math.hypot(dx1,dy1) ;
               double d2 = Math.hypot(dx2,dy2) ;
               double d12 = Math.hypot(dx12,dy12) ;

               // If the x direction reverses between the two halves, the segment jumps across the
               // map rather than running along it, so the path is broken.
               if ((dx1 < 0) && (dx2 > 0) || 
                  (dx1 > 0) && (dx2 < 0))
               {
                  v.add(null) ;
               }
               else if ((d12 > 1) && ((d1/d12) < 0.25))
               {
                  // The midpoint lies close to prevDot, so the segment runs off one edge and
                  // re-enters at the other. For example, prevDot x=795, midDot x=799, dot x=5
                  // gives d1=4 and d12=790, a ratio well under 0.25; the midpoint ends the old
                  // part and dot starts a new one.
                  v.add(midDot) ;
                  v.add(null) ;
               }
               else if ((d12 > 1) && ((d2/d12) < 0.25))
               {
                  // Mirror case: the midpoint lies close to dot, so the break comes first and the
                  // midpoint starts the new part.
                  v.add(null) ;
                  v.add(midDot) ;
               }
               else
               {
                  if (!((dx1 >= 0) && (dx2 >= 0)) && !((dx1 <= 0) && (dx2 <= 0)))
                  {
                     v.add(null) ;
                  }
               }
            }
            
            v.add(dot) ;
            prevDot = dot ;
            prevLL = ll.copy() ;
            continue ;
         }
      	
         // Move from the good point to the bad point.

         if ((dot == null) && (prevDot != null))
         {
            // From an on-map point to an off-map one, the edge point ends the drawn part.
            Object[] edge = findEdgePoint(0, prevLL, ll) ;

            if (edge != null)
            {
               Point2D.Double edgeDot = (Point2D.Double) edge[1] ;

               if (edgeDot != null)
               {
                  v.add(edgeDot) ;
               }
            }

            v.add(null) ;
            prevDot = null ;
            prevLL = ll.copy() ;
            continue ;
         }
         
         // Move from the bad point to the good point.
         
         Object [] edge = findEdgePoint(0, ll, prevLL) ;

         // From an off-map point to an on-map one, the edge point starts the new part.
         if (edge != null)
         {
            Point2D.Double edgeDot = (Point2D.Double) edge[1] ;

            if (edgeDot != null)
            {
               v.add(edgeDot) ;
            }
         }
         
         v.add(dot) ;
         prevDot = dot ;
         prevLL = ll.copy() ;
      }

      return v.toArray(new Point2D.Double[0]) ;
   }

   /**
    * Find the midpoint of two lon-lat points and its projected position.
    * 
    * @param ll1 The first point
    * @param ll2 The second point
    * 
    * @return An array of the midpoint LL value and its XY position, which
    * is null if the midpoint is off the map.
    */
   private Object[] findMidpoint (PointLL ll1, PointLL ll2)
   {
      double lon1 = ll1.getLon() ;
      double lon2 = ll2.getLon() ;
   	
      PointLL ll = new PointLL() ;

      // When the longitudes differ by 180 or more, the plain mean lies on the long way round;
      // adding 180 moves it to the short arc. For example, 170 and -170 have mean 0, which becomes
      // 180. The result is not normalized and may exceed 180.
      if (Math.abs(lon1 - lon2) < 180.0)
      {
         ll.setLon(0.5 * (lon1 + lon2)) ;
      }
      else
      {	 // Find a midpoint on a short arc.
         
         ll.setLon(0.5 * (lon1 + lon2) + 180.0) ;
      }
   	
      // Latitude is the plain average of the two.
      ll.setLat(0.5 * (ll1.getLat() + ll2.getLat())) ;
   	
      // The XY value is null when the midpoint is off the map or outside the margins.
      return new Object [] { ll, transformLL2XY(ll) } ;
   }

   /**
    * Find a point near the edge of the map by recursively bisecting the
    * segment between a point on the map and a point off the map.
    * 
    * @param iternum The iteration number
    * @param insideLL The known inside LL
    * @param outsideLL The known outside LL
    * 
    * @return An array of the edge LL value and its XY position, or null
    * if none was found
    */
   private Object[] findEdgePoint (int iternum, PointLL insideLL, PointLL outsideLL)
   {
      Object[] o = findMidpoint(insideLL, outsideLL) ;
      PointLL ll = (PointLL) o[0];
      Point2D.Double dot = (Point2D.Double) o[1] ;
   	
      // The midpoint is off the map, so it becomes the new outside point. After more than 15 such
      // steps the search gives up with null.
      if (dot == null)
      {
         if (iternum > 15)
         {
            return null ;
         }
         else
         {
            // Take new "outside" point.
               
            iternum++ ;            
            return findEdgePoint(iternum, insideLL, ll) ;
         }
      }
      
      // The inside point is always either the original on-map point or a midpoint that projected,
      // so this lookup does not return null here.
      Point2D.Double insideDot = transformLL2XY(insideLL) ;
    
      // Bisection stops once the midpoint is within 2 pixels of the inside point on both axes, and
      // that midpoint is used as the edge point.
      if ((Math.abs(dot.x-insideDot.x) < 2) && (Math.abs(dot.y-insideDot.y) < 2))
      {
      	// Take it!
      	
         return new Object[] { ll, dot } ;
      }
   	
      // Take new "inside" point.
   	
      iternum++ ;
      
      // The midpoint is on the map, so it becomes the new inside point and the segment halves
      // again.
      return findEdgePoint(iternum, ll, outsideLL) ;
   }

   //=============================================================================//
   // General utils

   protected static final double toDegrees(double radianValue)
   {
      return radianValue * DEG_PER_RAD ;
   } 
   
   protected static final double toRadians(double degreeValue)
   {
      return degreeValue * RAD_PER_DEG ;
   }

   //=============================================================================//
   
} // end of class AbstractProjection
