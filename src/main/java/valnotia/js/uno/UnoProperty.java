/*
 * Describes one component property by its name, its type code and its attribute bits, as
 * IntroAccess lists them.
 */
package valnotia.js.uno;

public class UnoProperty
{
  public String Name;
  public int nType;
  // 0x10: read-only
  public int nAttributes;

  public UnoProperty( String Name, int nType, int nAttributes )
  {
    this.Name = Name;
    this.nType = nType;
    this.nAttributes = nAttributes;
  }
}
