/*
 * Gives a list parameter a combo box of its choices, starting at its current selection.
 */
package gov.nasa.giss.map.proj.gui;

import gov.nasa.giss.map.proj.ListParameter;

import javax.swing.JComboBox;

/**
 * Edits a list parameter with a combo box.
 */
public class ProjListField extends ProjField
{
   public ProjListField (ListParameter param)
   {
      super(param) ;
      JComboBox<String> combo = new JComboBox<String>(param.getChoices()) ;
      combo.setSelectedIndex(param.getSelectedIndex()) ;
      // The combo box and the choice list share indexes, so each pick passes straight through.
      combo.addActionListener(e -> param.setSelectedIndex(combo.getSelectedIndex())) ;
      add(combo) ;
   }
}
