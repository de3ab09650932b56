package gov.nasa.giss.map.proj.gui;

import gov.nasa.giss.map.proj.ExtraParameter;

import java.awt.FlowLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A component which shows the name and value of an extra projection
 * parameter and edits it.
 */
public abstract class ProjField extends JPanel
{
   protected ProjField (ExtraParameter param)
   {
      super(new FlowLayout(FlowLayout.LEFT)) ;
      add(new JLabel(param.getName())) ;
   }
}
