package valnotia.js.ip;

import valnotia.js.base.Identifier;

/**
 * A reference to one property: a name, or an indexed element (user data 1).
 */
public class IpRef
{
  public Identifier aRefIdent;
  public int iRefIndex;
  public int iRefUserData;

  /**
   * A name reference leaves the index and user data at 0.
   */
  public IpRef( Identifier aRefIdent )
  {
    this.aRefIdent = aRefIdent;
  }

  public IpRef( int nIndex )
  {
    iRefIndex = nIndex;
    iRefUserData = 1;
  }
}
