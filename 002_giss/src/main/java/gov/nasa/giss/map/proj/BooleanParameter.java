/*
 * Holds an on-off projection setting and tells its listeners, through the inherited list, whenever
 * a set call changes it.
 */
package gov.nasa.giss.map.proj;

/**
 * A setting that is on or off.
 */
public class BooleanParameter extends ExtraParameter
{
   private boolean value_ ;

   public BooleanParameter (String name, boolean value)
   {
      super(name) ;
      value_ = value ;
   }

   public boolean getValue ()
   {
      return value_ ;
   }

   public void setValue (boolean value)
   {
      // Setting an equal value fires nothing.
      if (value != value_)
      {
         value_ = value ;
         fireParameterChanged() ;
      }
   }
}
