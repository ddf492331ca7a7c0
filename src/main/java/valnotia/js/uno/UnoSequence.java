/*
 * Turns a native sequence into a script array. At construction it fetches all elements from native
 * code and stores each one as an indexed property, converted with the single element type code the
 * sequence reports.
 */
package valnotia.js.uno;

import valnotia.js.base.JSException;
import valnotia.js.ip.BaseObj;
import valnotia.js.ip.RootTaskManager;
import valnotia.memory.AtomUnion;

public class UnoSequence extends BaseObj
{
  // pCppJavaOwner wird vom Konstruktor belegt und nur
  // in finalize ausgewertet. Danach
  // wird es immer auf 0 gesetzt
  private long pCppJavaOwner;

  public UnoSequence( long pCppJavaObject, RootTaskManager aRootMgr )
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
    int nRetType = getSequenceType();
    AtomUnion aDest = new AtomUnion();
    for( int i = 0; i < nLen; i++ )
    {
      Object aXObj = aSeqObjArr[i];
      // Null elements get no property at their index; setVoid only resets the shared buffer.
      if( aXObj == null )
      {
        aDest.setVoid();
        continue;
      }
      try
      {
        UnoWrapperClass.objectToUnionAccess( aXObj, aDest, nRetType );
      }
    catch( JSException e )
    {
      // A failed conversion still adds the index, with a void value.
      aDest.setVoid();
    }
      newProperty( i, aDest );
    }
  }

  protected void finalize()
  {
    if( pCppJavaOwner != 0L )
        onFinalize();
    pCppJavaOwner = 0L;
  }

  public native void onFinalize();

  public native Object [] getSequenceValues( RootTaskManager aRootMgr );
  public native int getSequenceType();
}
