package valnotia.js.base;

import java.util.HashMap;

public class IdentifierPool
{
  /**
   * Shared by all callers. Identifiers from another pool never match these by ==.
   */
  public static final IdentifierPool aGlobalPool = new IdentifierPool();

  private HashMap<String, Identifier> aIdentMap = new HashMap<String, Identifier>();

  /**
   * Gives the one Identifier for that name, made on its first use.
   */
  public synchronized Identifier addIdentifier( String aName )
  {
    // Synchronized so that two threads asking for a new name at once cannot make two instances and
    // break == comparisons.
    Identifier aIdent = aIdentMap.get( aName );
    if( aIdent == null )
    {
      aIdent = new Identifier( aName );
      aIdentMap.put( aName, aIdent );
    }
    return aIdent;
  }
}
