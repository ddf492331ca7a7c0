package valnotia.js.ip;

import valnotia.js.base.JSException;
import valnotia.memory.UnionAccess;

/**
 * Converts between script values and Java objects.
 */
public class CallJava
{
  /** Void gives null. */
  public static Object toObject( UnionAccess rSrc )
  {
    // Only type 0 is tested here, but a type 9 union holding null also gives null.
    if( rSrc.getType() == 0 )
      return null;
    return rSrc.getObject();
  }

  public static void toUnionAccess( Object aObj, UnionAccess aDest )
      throws JSException
  {
    // Every Java value, null included, becomes type 9 as it is, without conversion.
    aDest.setObject( aObj );
  }
}
