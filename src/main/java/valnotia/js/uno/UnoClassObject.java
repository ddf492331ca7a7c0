/*
 * Presents a natively backed class object to scripts as a constructor function. Calling it returns
 * a new object made by native code. Reading an unknown member fetches a static value by name from
 * native code, converts it with that member's type code and registers it as a property. getValue
 * and setValue always throw JSException 3004.
 */
package valnotia.js.uno;

import valnotia.js.base.Identifier;
import valnotia.js.base.JSException;
import valnotia.js.ip.BaseClass;
import valnotia.js.ip.BaseObj;
import valnotia.js.ip.RTLCall;
import valnotia.js.ip.RTLFunction;
import valnotia.js.ip.RootTaskManager;
import valnotia.memory.AtomUnion;
import valnotia.memory.UnionAccess;

public class UnoClassObject extends RTLFunction implements RTLCall
{
  private long pCppJavaOwner;

  public UnoClassObject( long pCppJavaOwner, RootTaskManager aRootMgr )
  {
      super( aRootMgr, 0, null );
    // The function is its own RTLCall, so invocations of it land in call below.
    aCallObj = this;

    this.pCppJavaOwner = pCppJavaOwner;

    bQueryProperty = true;
    BaseClass aBaseClass = aRootMgr.getBaseClass();
    setClass( aBaseClass );
    prepareAsCtor( aBaseClass );
  }

  protected void finalize()
  {
    // Native release runs only for a nonzero handle, which is cleared afterwards.
    if( pCppJavaOwner != 0L )
        onFinalize();
    pCppJavaOwner = 0L;
  }

  public native void onFinalize();

  protected int queryProperty( Identifier ident )
  {
    String aMemberName = ident.getString();
    Object aSDUStaticObj = getValueForName( getRootMgr(), aMemberName );
    // No native value means -1 is returned and nothing is registered.
    if( aSDUStaticObj == null )
      return -1;
    AtomUnion aAtomData = new AtomUnion();

    // Original-ValueType fuer die Umwandlung holen
    int nOrgPropType = getTypeForName( aMemberName );

    try
    {
      UnoWrapperClass.
        objectToUnionAccess( aSDUStaticObj, aAtomData, nOrgPropType );
    }
    catch( JSException e )
    {
      // A failed conversion still registers the member, with a void value.
      aAtomData.setVoid();
    }
    // Conversion used the original type code and only the stored type changes, so a constructor
    // member of type 10 is registered as type 9.
    int nType = nOrgPropType;
    // Konstruktor-Typ wird als Intro-Objekt eingetragen
    if( nType == 10 )
      nType = 9;
    return newRTLObjectProperty( ident, aAtomData, 0 , nType );
  }

  // RTLCall
  public boolean call( RTLFunction aFunc, BaseObj rThis,
        UnionAccess[] rArgs, int nStart, int nArgCount,
        UnionAccess aRetArg )
      throws JSException
  {
      // neues Objekt anlegen
      BaseObj aNew = create( getRootMgr() );
      // Arguments and rThis are ignored; each call yields a fresh native object.
      aRetArg.setObject( aNew );
    return true;
  }

  public native BaseObj create( RootTaskManager aRootMgr );

  // RTLCall
  public void getValue( BaseObj rThis, Identifier aPropName, UnionAccess aDest )
      throws JSException
  {
    throw new JSException( 3004 );
  }

  // RTLCall
  public void setValue( BaseObj rThis, Identifier aPropName, UnionAccess aValue )
      throws JSException
  {
    throw new JSException( 3004 );
  }

  public native Object getValueForName( RootTaskManager aRootMgr, String sPropName );

  public native int getTypeForName( String aPropName );
}
