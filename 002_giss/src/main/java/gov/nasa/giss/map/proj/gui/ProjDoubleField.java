package gov.nasa.giss.map.proj.gui;

import gov.nasa.giss.map.proj.DoubleParameter;

import javax.swing.JTextField;

/**
 * Edits a number parameter in a text field. Text which is not a number,
 * or a number outside the parameter's range, is refused and the field
 * shows the parameter's value again.
 */
public class ProjDoubleField extends ProjField
{
   private final DoubleParameter param_ ;
   private final JTextField text_ = new JTextField(8) ;

   public ProjDoubleField (DoubleParameter param)
   {
      super(param) ;
      param_ = param ;
      text_.setText(String.valueOf(param.getValue())) ;
      text_.addActionListener(e -> commit()) ;
      add(text_) ;
   }

   private void commit ()
   {
      try
      {
         param_.setValue(Double.parseDouble(text_.getText().trim())) ;
      }
      catch (IllegalArgumentException ex)
      {
         // Not a number, or out of range: the parameter keeps its value.
      }

      text_.setText(String.valueOf(param_.getValue())) ;
   }
}
