package valnotia.js.uno;

import valnotia.js.base.JSException;
import valnotia.js.ip.CallJava;
import valnotia.memory.UnionAccess;

public class UnoObject2
{
  /**
   * Puts the object into the union as it is, whatever its type.
   */
  public static void objectToUnionAccess( Object aFromObj, UnionAccess aDest )
      throws JSException
  {
    // No conversion: null and wrapped primitives alike become type 9 unions.
    CallJava.toUnionAccess( aFromObj, aDest );
  }
}
