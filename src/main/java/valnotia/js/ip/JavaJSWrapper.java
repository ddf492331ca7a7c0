package valnotia.js.ip;

import valnotia.js.base.IdentifierPool;
import valnotia.js.base.JSException;
import valnotia.memory.AtomUnion;
import valnotia.memory.UnionAccess;

/**
 * The superclass of the listener classes that JavaCallback generates. Each interface method calls
 * the invokeX of its return type, which calls the script function of the method's name on the
 * script object.
 */
public class JavaJSWrapper
{
  /**
   * Null until setJSObject. It must be set before the first interface call.
   */
  private BaseObj aJSObject;

  public JavaJSWrapper()
  {
  }

  /**
   * The script object that receives the calls.
   */
  public void setJSObject( BaseObj aJSObject )
  {
    this.aJSObject = aJSObject;
  }

  /**
   * Calls the script function of that name with the arguments and gives its result; where the
   * script object has no function of that name, nothing is called and null comes back.
   */
  private Object invoke( String sName, Object[] aArgs )
  {
    try
    {
      AtomUnion aFunc = new AtomUnion();
      // The name goes through the global pool, so it matches names set through that same pool.
      aJSObject.getValue( new IpRef( IdentifierPool.aGlobalPool.addIdentifier( sName ) ), aFunc );
      // This also covers a missing name: that reads as void with a null object, and nothing is
      // called.
      if( !( aFunc.getObject() instanceof RTLFunction ) )
        return null;
      // Arguments go in as they are, with start 0 and count aArgs.length. Primitives arrive boxed,
      // as Integer, Long and so on.
      UnionAccess[] aArgUnions = new UnionAccess[ aArgs.length ];
      for( int i = 0 ; i < aArgs.length ; i++ )
      {
        aArgUnions[ i ] = new AtomUnion();
        CallJava.toUnionAccess( aArgs[ i ], aArgUnions[ i ] );
      }
      AtomUnion aRet = new AtomUnion();
      ( (RTLFunction)aFunc.getObject() ).call( aJSObject, aArgUnions, 0, aArgs.length, aRet );
      // Void and a null object both come back as null.
      return CallJava.toObject( aRet );
    }
    catch( JSException e )
    {
      // the interface methods declare no script errors
      throw new RuntimeException( e );
    }
  }

  private Number invokeNumber( String sName, Object[] aArgs )
  {
    Object aRet = invoke( sName, aArgs );
    // A missing function or a null result gives 0. A result that is not a Number throws
    // ClassCastException.
    return aRet == null ? Integer.valueOf( 0 ) : (Number)aRet;
  }

  public void invokeV( String sName, Object[] aArgs )
  {
    invoke( sName, aArgs );
  }

  public boolean invokeZ( String sName, Object[] aArgs )
  {
    Object aRet = invoke( sName, aArgs );
    // Null gives false. A result that is not a Boolean throws ClassCastException.
    return aRet != null && ( (Boolean)aRet ).booleanValue();
  }

  public byte invokeB( String sName, Object[] aArgs )
  {
    // Narrowing keeps only the low bits, so 300 gives 44.
    return invokeNumber( sName, aArgs ).byteValue();
  }

  public short invokeS( String sName, Object[] aArgs )
  {
    return invokeNumber( sName, aArgs ).shortValue();
  }

  public char invokeC( String sName, Object[] aArgs )
  {
    Object aRet = invoke( sName, aArgs );
    // Null gives the character 0.
    return aRet == null ? 0 : ( (Character)aRet ).charValue();
  }

  public int invokeI( String sName, Object[] aArgs )
  {
    return invokeNumber( sName, aArgs ).intValue();
  }

  public long invokeJ( String sName, Object[] aArgs )
  {
    return invokeNumber( sName, aArgs ).longValue();
  }

  public float invokeF( String sName, Object[] aArgs )
  {
    return invokeNumber( sName, aArgs ).floatValue();
  }

  public double invokeD( String sName, Object[] aArgs )
  {
    return invokeNumber( sName, aArgs ).doubleValue();
  }

  public Object invokeL( String sName, Object[] aArgs )
  {
    return invoke( sName, aArgs );
  }

  /**
   * For a return type other than Object; the generated code casts the result to sRetClass.
   */
  public Object invokeL( String sRetClass, String sName, Object[] aArgs )
  {
    // sRetClass is not read here. Only the generated code's cast checks the type.
    return invoke( sName, aArgs );
  }
}
