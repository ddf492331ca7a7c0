/*
 * Wraps a native object for the script runtime. Each instance gets its own UnoWrapperClass built
 * from the introspection data, plus a constructor function prepared for that class. Unknown names
 * are resolved lazily through native lookup, and indexed reads also go through native code.
 */
package valnotia.js.uno;

import valnotia.js.base.Identifier;
import valnotia.js.ip.BaseObj;
import valnotia.js.ip.RTLFunction;
import valnotia.js.ip.RootTaskManager;
import valnotia.memory.AtomUnion;
import valnotia.memory.UnionAccess;

public class UnoObject extends BaseObj
{
  // pCppJavaOwner wird vom Konstruktor belegt und nur
  // in finalize ausgewertet. Danach
  // wird es immer auf 0 gesetzt
  private long pCppJavaOwner;
  private boolean bIsRootObj;

  public UnoObject( long pCppJavaObject, boolean bQueryProperty, RootTaskManager aRootMgr,
    IntroAccess aIntroAccess )
  {
    super( aRootMgr );
    // Name access alone turns on the query flag, even if the caller passed false.
    this.bQueryProperty = bQueryProperty || aIntroAccess.isNameAccess();
    bJSbxArrayObject = aIntroAccess.isIndexAccess();
    this.pCppJavaOwner = pCppJavaObject;

    // filling the initial classes
    UnoWrapperClass aObjClass = new UnoWrapperClass( aRootMgr, aIntroAccess );

    RTLFunction aCtor = new RTLFunction( aRootMgr, 0, aObjClass );
    aCtor.prepareAsCtor( aObjClass );
    setClass( aObjClass );
    setCtor( aCtor );
    // This tests the parameter, which shadows the field, so enableQueryProperty runs only when the
    // caller passed true.
    if( bQueryProperty )
      enableQueryProperty();
  }

  protected void finalize()
  {
    if( pCppJavaOwner != 0L )
        onFinalize();
    pCppJavaOwner = 0L;
  }

  public native void onFinalize();

  protected int queryProperty( Identifier aName )
  {
    Object aObj = GetObject( getRootMgr(), aName.getString() );
    // A found value is registered with type 9, the type UnoWrapperClass treats as an intro object;
    // null yields -1 and registers nothing.
    if( aObj != null )
            return newRTLObjectProperty( aName, new AtomUnion( aObj ), 40,
                9 );
    return -1;
  }

  protected void getCppIndexValue( int nIdx, UnionAccess aRetArg )
  {
    Object aObj = GetObject_Index( getRootMgr(), nIdx );
    // On null, aRetArg is left unchanged.
    if( aObj != null )
      aRetArg.setObject( aObj );
  }

  public native void setPropertyValueByIndex( RootTaskManager aRootMgr,
                    int nIndex, Object aObj );
  public native Object getPropertyValueByIndex( RootTaskManager aRootMgr,
                    int nIndex );
  public native Object callMethodByIndex( RootTaskManager aRootMgr,
                    int nIndex, Object[] aParasArr );
  protected native Object GetObject( RootTaskManager aRootMgr,
                    String sName );
  protected native Object GetObject_Index( RootTaskManager aRootMgr,
                    int nIndex );
}
