/*
 * Makes a script function an object in its own right. It is a BaseObj with properties, and call
 * hands itself, the this-object, the argument window and the result union to its RTLCall. The id,
 * the parameter types and the constructor class are stored for other readers; call itself uses
 * none of them.
 */
package valnotia.js.ip;

import valnotia.js.base.JSException;
import valnotia.memory.UnionAccess;

/**
 * A script function; its RTLCall serves the calls.
 */
public class RTLFunction extends BaseObj
{
  protected RTLCall aCallObj;
  private int nId;
  private int[] nParamTypes;
  private BaseClass aCtorClass;

  public RTLFunction( RootTaskManager aRootMgr, int nId, RTLCall aCallObj )
  {
    this( aRootMgr, nId, aCallObj, null );
  }

  public RTLFunction( RootTaskManager aRootMgr, int nId, RTLCall aCallObj, int[] nParamTypes )
  {
    super( aRootMgr );
    this.nId = nId;
    this.aCallObj = aCallObj;
    this.nParamTypes = nParamTypes;
  }

  public int getId()
  {
    return nId;
  }

  /**
   * Marks this function as the constructor of that class.
   */
  public void prepareAsCtor( BaseClass aClass )
  {
    aCtorClass = aClass;
  }

  public boolean call( BaseObj rThis, UnionAccess[] rArgs, int nStart, int nCount,
        UnionAccess aRet )
      throws JSException
  {
    return aCallObj.call( this, rThis, rArgs, nStart, nCount, aRet );
  }
}
