package gov.nasa.giss.geom;

/**
 * A position on the globe, given by its longitude and latitude in degrees.
 */
public class PointLL
{
   private double lon_ ;
   private double lat_ ;

   public PointLL ()
   {
   }

   public PointLL (double lon, double lat)
   {
      lon_ = lon ;
      lat_ = lat ;
   }

   public double getLon ()
   {
      return lon_ ;
   }

   public void setLon (double lon)
   {
      lon_ = lon ;
   }

   public double getLat ()
   {
      return lat_ ;
   }

   public void setLat (double lat)
   {
      lat_ = lat ;
   }

   public PointLL copy ()
   {
      return new PointLL(lon_, lat_) ;
   }
}
