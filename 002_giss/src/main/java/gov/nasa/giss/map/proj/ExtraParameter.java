package gov.nasa.giss.map.proj;

import java.util.ArrayList;

/**
 * An additional parameter of a projection, such as a standard parallel.
 * It tells its listeners when its value changes.
 */
public abstract class ExtraParameter
{
   private final String name_ ;
   private AbstractProjection parent_ ;
   private final ArrayList<ProjParameterListener> listeners_ = new ArrayList<ProjParameterListener>() ;

   protected ExtraParameter (String name)
   {
      name_ = name ;
   }

   public String getName ()
   {
      return name_ ;
   }

   /**
    * Set the projection which this parameter belongs to.
    */
   public void setParent (AbstractProjection parent)
   {
      parent_ = parent ;
   }

   public void addParameterListener (ProjParameterListener listener)
   {
      listeners_.add(listener) ;
   }

   /**
    * Tell each listener that the value has changed.
    */
   protected void fireParameterChanged ()
   {
      ProjParameterEvent e = new ProjParameterEvent(this) ;

      for (ProjParameterListener listener : listeners_)
      {
         listener.parameterChanged(e) ;
      }
   }
}
