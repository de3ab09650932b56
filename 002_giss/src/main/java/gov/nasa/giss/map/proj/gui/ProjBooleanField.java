/*
 * Gives an on-off parameter a check box that starts at the parameter's value and writes back each
 * toggle.
 */
package gov.nasa.giss.map.proj.gui;

import gov.nasa.giss.map.proj.BooleanParameter;

import javax.swing.JCheckBox;

/**
 * Edits an on-off parameter with a check box.
 */
public class ProjBooleanField extends ProjField
{
   public ProjBooleanField (BooleanParameter param)
   {
      super(param) ;
      JCheckBox box = new JCheckBox() ;
      box.setSelected(param.getValue()) ;
      // The listener is added only after setSelected, so setup fires nothing.
      box.addItemListener(e -> param.setValue(box.isSelected())) ;
      add(box) ;
   }
}
