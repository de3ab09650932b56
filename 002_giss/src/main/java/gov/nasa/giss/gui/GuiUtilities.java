package gov.nasa.giss.gui;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * GUI utilities.
 */
public final class GuiUtilities
{
   private GuiUtilities ()
   {
   }

   /**
    * @return The frame that holds the component, or null if it is in none
    */
   public static JFrame getParentFrame (JComponent component)
   {
      return (JFrame) SwingUtilities.getAncestorOfClass(JFrame.class, component) ;
   }
}
