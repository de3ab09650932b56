package gov.nasa.giss.text;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Formats a number as C's printf does for a %g or %G conversion with an
 * optional precision, such as "%.8G": that many significant digits, in
 * fixed or exponent notation by the size of the exponent, with trailing
 * zeros dropped.
 */
public class PrintfFormat
{
   private static final Pattern FORMAT = Pattern.compile("%(?:\\.(\\d*))?([gG])") ;

   private final int precision_ ;
   private final boolean upperCase_ ;

   /**
    * @param format The format, a %g or %G conversion
    * 
    * @throws IllegalArgumentException for any other format
    */
   public PrintfFormat (String format)
   {
      Matcher m = FORMAT.matcher(format) ;

      if (!m.matches())
      {
         throw new IllegalArgumentException("Unsupported format: " + format) ;
      }

      upperCase_ = m.group(2).equals("G") ;

      // As in C, no precision means 6, and a precision of 0 (or a bare ".") means 1.
      int p = (m.group(1) == null) ? 6 : (m.group(1).isEmpty() ? 0 : Integer.parseInt(m.group(1))) ;
      precision_ = Math.max(p, 1) ;
   }

   public String sprintf (double value)
   {
      String s ;

      if (Double.isNaN(value))
      {
         s = "nan" ;
      }
      else if (Double.isInfinite(value))
      {
         s = (value > 0) ? "inf" : "-inf" ;
      }
      else
      {
         // The exponent that the value has once rounded to the precision decides the notation.
         String e = String.format(Locale.ROOT, "%." + (precision_ - 1) + "e", value) ;
         int exp = Integer.parseInt(e.substring(e.indexOf('e') + 1)) ;

         if ((exp < -4) || (exp >= precision_))
         {
            int ePos = e.indexOf('e') ;
            s = stripZeros(e.substring(0, ePos)) + e.substring(ePos) ;
         }
         else
         {
            s = stripZeros(String.format(Locale.ROOT, "%." + (precision_ - 1 - exp) + "f", value)) ;
         }
      }

      return upperCase_ ? s.toUpperCase(Locale.ROOT) : s ;
   }

   private static String stripZeros (String s)
   {
      if (s.indexOf('.') < 0)
      {
         return s ;
      }

      int end = s.length() ;

      while (s.charAt(end - 1) == '0')
      {
         end-- ;
      }

      if (s.charAt(end - 1) == '.')
      {
         end-- ;
      }

      return s.substring(0, end) ;
   }
}
