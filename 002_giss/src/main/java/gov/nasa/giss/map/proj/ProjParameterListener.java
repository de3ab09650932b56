package gov.nasa.giss.map.proj;

import java.util.EventListener;

/**
 * Listens for changes of the value of an extra projection parameter.
 */
public interface ProjParameterListener extends EventListener
{
   public void parameterChanged (ProjParameterEvent e) ;
}
