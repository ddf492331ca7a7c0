package valnotia.js.ip;

import valnotia.js.base.Identifier;
import valnotia.js.base.JSException;
import valnotia.memory.UnionAccess;

/**
 * Serves functions and the properties that are read and written through a class.
 */
public interface RTLCall
{
  /**
   * The arguments of this call are rArgs[nStart] through rArgs[nStart + nCount - 1]. rArgs may
   * hold more than that.
   */
  boolean call( RTLFunction aFunc, BaseObj rThis, UnionAccess[] rArgs, int nStart, int nCount,
        UnionAccess aRet )
      throws JSException;

  /**
   * Serves class properties whose value is null, on behalf of the object rThis.
   */
  void getValue( BaseObj rThis, Identifier aPropName, UnionAccess aDest )
      throws JSException;

  void setValue( BaseObj rThis, Identifier aPropName, UnionAccess aValue )
      throws JSException;
}
