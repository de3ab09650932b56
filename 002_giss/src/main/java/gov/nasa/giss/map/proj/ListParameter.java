package gov.nasa.giss.map.proj;

/**
 * One choice out of a list.
 */
public class ListParameter extends ExtraParameter
{
   private final String[] choices_ ;
   private int selected_ ;

   public ListParameter (String name, String[] choices, int selected)
   {
      super(name) ;
      choices_ = choices ;
      selected_ = selected ;
   }

   public String[] getChoices ()
   {
      return choices_ ;
   }

   public int getSelectedIndex ()
   {
      return selected_ ;
   }

   /**
    * @throws IllegalArgumentException if the index is not in the list
    */
   public void setSelectedIndex (int index)
   {
      if ((index < 0) || (index >= choices_.length))
      {
         throw new IllegalArgumentException("Bad choice number.") ;
      }

      if (index != selected_)
      {
         selected_ = index ;
         fireParameterChanged() ;
      }
   }
}
