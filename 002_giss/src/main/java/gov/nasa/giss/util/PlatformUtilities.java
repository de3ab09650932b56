package gov.nasa.giss.util;

/**
 * Tells the platform apart by the os.name and os.version system
 * properties, read at each call.
 */
public final class PlatformUtilities
{
   private PlatformUtilities ()
   {
   }

   public static boolean isMacintosh ()
   {
      return System.getProperty("os.name", "").startsWith("Mac OS X") ;
   }

   /**
    * @return true on Mac OS X 10.5, Leopard
    */
   public static boolean isMacLeopard ()
   {
      return isMacintosh() && System.getProperty("os.version", "").startsWith("10.5") ;
   }
}
