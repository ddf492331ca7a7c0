/*
 * Builds a script class from introspection data. Each native property becomes a class property,
 * and each native method becomes an RTLFunction whose id is its index plus ID_OFFSET. Calls, reads
 * and writes on a UnoObject are routed here. Script values are converted to Java objects by the
 * member's type code and passed to the object's native index-based accessors, and the results are
 * converted back. Type codes 9 and 10 get special handling in both directions; other codes go
 * through CallJava.
 */
package valnotia.js.uno;

import valnotia.js.base.Identifier;
import valnotia.js.base.IdentifierPool;
import valnotia.js.base.JSException;
import valnotia.js.ip.BaseClass;
import valnotia.js.ip.BaseObj;
import valnotia.js.ip.CallJava;
import valnotia.js.ip.IpException;
import valnotia.js.ip.RTLFunction;
import valnotia.js.ip.RootTaskManager;
import valnotia.memory.AtomUnion;
import valnotia.memory.UnionAccess;

public class UnoWrapperClass extends BaseClass
{
  public static final String NAME = "UnoWrapperClass";
  /**
   * Ids at or above 0x100 mark native methods, keeping them apart from ids the base class handles;
   * for example, method index 2 gets id 258.
   */
  private static final int ID_OFFSET = 0x100;

  // alle Properties
  private Identifier[] aIdArr;
  /**
   * Indexed in step with aIdArr, so a match at position i in aIdArr is native property i.
   */
  UnoProperty[] aPropArray;
  UnoMethod[] aMethArray;
  IntroAccess m_aIntroAccess;
  private int iIdCounter;

  public UnoWrapperClass( RootTaskManager aRootMgr, IntroAccess aIntroAccess )
  {
    super( aRootMgr, "[object " + aIntroAccess.getClassName() + "]" );
    createProps( aRootMgr, aIntroAccess );
    iPropCount = getIdentArrayCount();
  }

  private final void createProps( RootTaskManager aRootMgr, IntroAccess aIntroAccess )
  {
      m_aIntroAccess = aIntroAccess;

      int i;

      // Add Fields
      aPropArray = m_aIntroAccess.getProperties();
      int nPropCount = aPropArray.length;
      aIdArr = new Identifier[ nPropCount ];
      // Only properties are scanned by getValue and setValue; methods are not counted here.
      iIdCounter = nPropCount;
      for( i = 0 ; i < nPropCount ; i++ )
      {
        UnoProperty aProperty = aPropArray[ i ];
        Identifier aPropID = IdentifierPool.
          aGlobalPool.addIdentifier( aProperty.Name );
        newRTLObjectProperty( aPropID, null, 1, aProperty.nType );
        aIdArr[i] = aPropID;
      }

      // Add Methods
      aMethArray = m_aIntroAccess.getMethods();
      int nMethCount = aMethArray.length;
      for( i = 0 ; i < nMethCount ; i++ )
      {
        UnoMethod aUnoMethod = aMethArray[ i ];
        // The id encodes the method index for call; the parameter types are kept on the function
        // too.
        RTLFunction aMeth = new RTLFunction( aRootMgr, i + ID_OFFSET, this,
            aUnoMethod.nParamTypes );
        Identifier aMethID = IdentifierPool.
          aGlobalPool.addIdentifier( aUnoMethod.Name );
        newRTLFunctionProperty( aMethID, aMeth );
      }
  }

  public boolean call( RTLFunction aFunc, BaseObj rThis, UnionAccess rArgs[],
        int iStart, int iCount, UnionAccess aRet )
      throws JSException
  {
    int iPar = aFunc.getId();
    if( iPar >= ID_OFFSET )
    {
      // rThis must be a UnoObject, otherwise the cast throws ClassCastException.
      UnoObject pOwnObj = (UnoObject)rThis;
      int iMethId = iPar - ID_OFFSET;
      UnoMethod aUnoMethod = aMethArray[ iMethId ];
      int nParamTypes[] = aUnoMethod.nParamTypes;
      // Arity must match exactly; too few or too many arguments make the call return false without
      // reaching native code.
      if( iCount != nParamTypes.length )
        return false;

      // Parameterliste anlegen
      Object aParamObjs[] = new Object[ iCount ];
      int k, n = iStart + iCount;
      for( k = iStart ; k < n ; k++ )
      {
        // Each argument is converted with the type code of its own parameter position, k - iStart.
        aParamObjs[ k - iStart ] =
          unionAccessToObject( rArgs[ k ], nParamTypes[ k - iStart ],
          pOwnObj, iMethId, k - iStart );
      }

      // jetzt die Methode rufen
      Object aRetObj = pOwnObj.callMethodByIndex( pOwnObj.getRootMgr(),
            iMethId, aParamObjs );
      objectToUnionAccess( aRetObj, aRet, aUnoMethod.nRetType );
      return true;
    }
      // Ids below ID_OFFSET are not native methods and go to BaseClass.
      return super.call( aFunc, rThis, rArgs, iStart, iCount, aRet );
  }

  public void getValue( BaseObj rThis, Identifier aPropName, UnionAccess aDest )
      throws JSException
  {
      // An unknown name falls out of the loop and leaves aDest unchanged.
      for( int i = 0 ; i < iIdCounter ; i++ )
      {
          // Identifiers are compared by reference, so aPropName must be the same instance
          // registered in createProps.
          if( aPropName == aIdArr[i] )
          {
              UnoObject pOwnObj = (UnoObject)rThis;
              Object aRetObj = pOwnObj.getPropertyValueByIndex
                  ( pOwnObj.getRootMgr(), i );
              // A null from native code becomes void instead of going through type conversion.
              if( aRetObj == null )
                  aDest.setVoid();
              else
                  objectToUnionAccess( aRetObj, aDest, aPropArray[i].nType );
              return;
          }
      }
  }

  public void setValue( BaseObj rThis, Identifier aPropName, UnionAccess rSrc )
      throws JSException
  {
      for( int i = 0 ; i < iIdCounter ; i++ )
      {
          if( aPropName == aIdArr[i] )
          {
              // Readonly-Property
              if( ( aPropArray[i].nAttributes & 0x10 )!=0 )
                  throw new IpException(3018,
                                        aPropName.getString(), "");

              UnoObject pOwnObj = (UnoObject)rThis;
              Object aSetObj = unionAccessToObject( rSrc,
                  aPropArray[i].nType, null, -1, -1 );
              pOwnObj.setPropertyValueByIndex
                  ( pOwnObj.getRootMgr(), i, aSetObj );
              return;
          }
      }
  }

  // Zwischenschiene, die den Typ der jeweiligen Prop. weiss.
  // D.h. Java umgeht das AtomUnion und steckt die Daten in die
  // jeweilig richtige Hunzwick.

  private static Object unionAccessToObject( UnionAccess rSrc,
      int nType, UnoObject pOwnObj, int nMeth, int nParam )
      throws JSException
  {
    // Der Sonder-Fall: Intro-Objekt
    Object aObj;
    // Type 9 accepts a UnoObject as is, copies a script array into an Object[], and maps anything
    // else, null included, to null.
    if( nType == 9 )
    {
      // In der gefakten access-Instanz liegt ein sub-Obj;
      // Um sicherzustellen, dass auch nur eines von der richtigen
      // Klasse kommt, priefen wir das hier
      aObj = rSrc.getObject();
      if( aObj == null || ! ( aObj instanceof UnoObject ) )
      {
        // Jetzt noch abpruefen, ob ein JSArray dahinter steckt.
          boolean bIsBaseObj = ( aObj instanceof BaseObj );
          // The null and BaseObj tests short-circuit before the cast, so only BaseObj instances
          // reach getBaseClass.
          if( ! (aObj != null && bIsBaseObj) ||
              !( ( (BaseObj)aObj ).getBaseClass().isArrayClass() ) )
              return null;

          BaseObj rArray = (BaseObj)aObj;
        // Eine Array-Kopie in einem Objekte-Array anlegen
          int nLen = rArray.getPosIndexSize();
          AtomUnion aArrElemAccess = new AtomUnion();
          Object[] aParaArr = new Object[ nLen ];
          // Each positional element is converted with CallJava.toObject, so a script array of
          // length 3 yields an Object[3].
          for( int i = 0 ; i < nLen ; i++ )
          {
              rArray.getArrayIndexValue( i, aArrElemAccess );
              aParaArr[ i ] = CallJava.toObject( aArrElemAccess );
          }
          return aParaArr;
      }
    }
    else if ( nType == 10 ) // Konstruktor
    {
      // Type 10 passes the stored object through unconverted.
      aObj = rSrc.getObject();
    }
    else
    {
      aObj = CallJava.toObject( rSrc );
    }
    return aObj;
  }

  /**
   * Type 10 stores the object as is, type 9 requires a BaseObj or the cast throws, and every other
   * code goes through CallJava.toUnionAccess.
   */
  public static void objectToUnionAccess( Object aFromObj, UnionAccess aDest,
      int nType )
      throws JSException
  {
    // Falls es ein Ctor ist, das UAccess mit dem Objekt fuellen
    if( nType == 10 )
      aDest.setObject( aFromObj );
    else if( nType == 9 ) // Intro-Objekt
      aDest.setObject( (BaseObj)aFromObj );
    else
      CallJava.toUnionAccess( aFromObj, aDest );
  }
}
