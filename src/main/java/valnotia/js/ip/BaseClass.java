package valnotia.js.ip;

import valnotia.js.base.Identifier;
import valnotia.js.base.JSException;
import valnotia.memory.UnionAccess;

/**
 * The class of script objects. A plain class serves nothing; subclasses serve their functions and
 * the null-valued properties read and written through the class.
 */
public class BaseClass extends BaseObj implements RTLCall
{
  protected int iPropCount;
  private String aName;

  public BaseClass( RootTaskManager aRootMgr, String aName )
  {
    super( aRootMgr );
    this.aName = aName;
  }

  public boolean isArrayClass()
  {
    // This is an identity comparison: only the manager's own array class counts, not another class
    // of the same name.
    return this == getRootMgr().getArrayClass();
  }

  public boolean call( RTLFunction aFunc, BaseObj rThis, UnionAccess[] rArgs, int nStart,
        int nCount, UnionAccess aRet )
      throws JSException
  {
    return false;
  }

  public void getValue( BaseObj rThis, Identifier aPropName, UnionAccess aDest )
      throws JSException
  {
    // A property served by a plain class reads as void.
    aDest.setVoid();
  }

  public void setValue( BaseObj rThis, Identifier aPropName, UnionAccess aValue )
      throws JSException
  {
  }

  public String toString()
  {
    // The name given at construction, such as "[object Object]", is what BaseObj.toString prints.
    return aName;
  }
}
