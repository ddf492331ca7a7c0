/*
 * Builds a script array from a native sequence the way UnoSequence does, but converts each element
 * through UnoObject2.objectToUnionAccess without any element type code.
 */
package valnotia.js.uno;

import valnotia.js.base.JSException;
import valnotia.js.ip.BaseObj;
import valnotia.js.ip.RootTaskManager;
import valnotia.memory.AtomUnion;

public class UnoSequence2 extends BaseObj
{
  // pCppJavaOwner wird vom Konstruktor belegt und nur
  // in finalize ausgewertet. Danach
  // wird es immer auf 0 gesetzt
  private long pCppJavaOwner;

  public UnoSequence2( long pCppJavaObject, RootTaskManager aRootMgr )
  {
    super( aRootMgr );
    pCppJavaOwner = pCppJavaObject;
    bQueryProperty = true;

    // filling the initial classes
    setClass( aRootMgr.getArrayClass() );
    setCtor( aRootMgr.getArrayCtor() );

    // Fill Sequence

    Object[] aSeqObjArr = getSequenceValues( aRootMgr );
    int nLen = aSeqObjArr.length;
    AtomUnion aDest = new AtomUnion();
    for( int i = 0; i < nLen; i++ )
    {
      Object aXObj = aSeqObjArr[i];
      // A null element only resets the buffer; newProperty is skipped, so that index gets no
      // property.
      if( aXObj == null )
        aDest.setVoid();
      else
      {
        try
        {
          UnoObject2.objectToUnionAccess( aXObj, aDest );
        }
        catch( JSException e )
        {
          // A conversion failure still stores the index, as void.
          aDest.setVoid();
        }
        newProperty( i, aDest );
      }
    }
  }

  protected void finalize()
  {
    // Release runs only for a nonzero handle, which is then cleared.
    if( pCppJavaOwner != 0L )
        onFinalize();
    pCppJavaOwner = 0L;
  }

  public native void onFinalize();

  public native Object [] getSequenceValues( RootTaskManager aRootMgr );
}
