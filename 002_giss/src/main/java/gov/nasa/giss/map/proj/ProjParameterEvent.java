package gov.nasa.giss.map.proj;

import java.util.EventObject;

/**
 * Tells that the value of an extra parameter, its source, has changed.
 */
public class ProjParameterEvent extends EventObject
{
   public ProjParameterEvent (ExtraParameter parameter)
   {
      super(parameter) ;
   }
}
