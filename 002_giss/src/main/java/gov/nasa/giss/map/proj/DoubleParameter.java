package gov.nasa.giss.map.proj;

/**
 * A number within a range.
 */
public class DoubleParameter extends ExtraParameter
{
   private final double min_ ;
   private final double max_ ;
   private double value_ ;

   public DoubleParameter (String name, double value, double min, double max)
   {
      super(name) ;
      min_ = min ;
      max_ = max ;
      value_ = value ;
   }

   public double getValue ()
   {
      return value_ ;
   }

   /**
    * @throws IllegalArgumentException if the value is outside the range or NaN
    */
   public void setValue (double value)
   {
      if (!((value >= min_) && (value <= max_)))
      {
         throw new IllegalArgumentException("Value outside " + min_ + " to " + max_ + ".") ;
      }

      if (value != value_)
      {
         value_ = value ;
         fireParameterChanged() ;
      }
   }
}
