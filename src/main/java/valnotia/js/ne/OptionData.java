/*
 * Holds the text, the value and both selection flags of one option; the constructor fills the
 * public fields without checking for null.
 */
package valnotia.js.ne;

/**
 * The class data of a script Option object.
 */
public class OptionData
{
  public String aOptionText;
  public String aOptionValue;
  public boolean bDefaultSelected;
  public boolean bSelected;

  public OptionData( String aOptionText, String aOptionValue, boolean bDefaultSelected,
        boolean bSelected )
  {
    this.aOptionText = aOptionText;
    this.aOptionValue = aOptionValue;
    this.bDefaultSelected = bDefaultSelected;
    this.bSelected = bSelected;
  }
}
