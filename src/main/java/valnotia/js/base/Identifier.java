package valnotia.js.base;

/**
 * A name of the script. Only IdentifierPool makes them, so one name is one instance and callers
 * may compare identifiers with ==.
 */
public class Identifier
{
  private String aString;

  /**
   * Package-private, so that only IdentifierPool can make one.
   */
  Identifier( String aString )
  {
    this.aString = aString;
  }

  public String getString()
  {
    return aString;
  }
}
