/*
 * Checks the listener class that JavaCallback builds for Probe. Each typed method must pass its
 * arguments, boxed, to the script function of its name and unbox the result. A method that has no
 * such function must give its type's default and call nothing. One RTLCall serves all eight script
 * functions: it records each argument list and echoes the first argument, so return values show
 * the round trip.
 */
package valnotia.js.ip;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import valnotia.js.base.Identifier;
import valnotia.js.base.IdentifierPool;
import valnotia.memory.AtomUnion;
import valnotia.memory.UnionAccess;

/**
 * A generated listener passes each interface call to the script function of its name.
 */
public class JavaCallbackTest
{
  /**
   * Covers void, int, long, double, boolean, String, Object and array returns, plus four methods
   * left without script functions.
   */
  public interface Probe
  {
    void take( int n, long l, double d, boolean b, char c, Object o );

    int takeInt( int n );

    long takeLong( long l );

    double takeDouble( double d );

    boolean takeBoolean( boolean b );

    String takeString( String s );

    Object takeObject( Object o );

    String[] takeStrings( String[] a );

    int missingInt();

    boolean missingBoolean();

    String missingString();

    void missingVoid();
  }

  @Test
  public void interfaceCallsReachScriptFunctionsOrGiveDefaults() throws Exception
  {
    RootTaskManager aRootMgr = new RootTaskManager();
    BaseObj aScriptObj = new BaseObj( aRootMgr );
    List<List<Object>> aCalls = new ArrayList<List<Object>>();
    // every script function records its arguments and gives back the first
    RTLCall aServer = new RTLCall()
    {
      public boolean call( RTLFunction aFunc, BaseObj rThis, UnionAccess[] rArgs, int nStart,
            int nCount, UnionAccess aRet )
      {
        // The wrapper must call with the script object it was given as this.
        assertSame( aScriptObj, rThis );
        List<Object> aArgs = new ArrayList<Object>();
        for( int i = nStart ; i < nStart + nCount ; i++ )
          aArgs.add( rArgs[ i ].getObject() );
        aCalls.add( aArgs );
        // Echoing the first argument makes each typed method return its own input; take also gets
        // one back, but its void return drops it.
        aRet.setObject( aArgs.get( 0 ) );
        return true;
      }

      public void getValue( BaseObj rThis, Identifier aPropName, UnionAccess aDest )
      {
      }

      public void setValue( BaseObj rThis, Identifier aPropName, UnionAccess aValue )
      {
      }
    };
    for( String sName : new String[] { "take", "takeInt", "takeLong", "takeDouble", "takeBoolean",
          "takeString", "takeObject", "takeStrings" } )
      aScriptObj.setValue( new IpRef( IdentifierPool.aGlobalPool.addIdentifier( sName ) ),
        new AtomUnion( new RTLFunction( aRootMgr, 1, aServer ) ) );

    Class aClass = JavaCallback.getJavaJSWrapperClass( Probe.class );
    // The class is built once per interface, so a second request gives the same Class.
    assertSame( aClass, JavaCallback.getJavaJSWrapperClass( Probe.class ) );
    Object aWrapper = aClass.getConstructor().newInstance();
    ( (JavaJSWrapper)aWrapper ).setJSObject( aScriptObj );
    Probe aProbe = (Probe)aWrapper;

    Object aObj = new Object();
    aProbe.take( 1, 2L, 3.5, true, 'c', aObj );
    // Primitives arrive boxed as Integer, Long, Double, Boolean and Character, in declared order.
    assertEquals( Arrays.asList( 1, 2L, 3.5, true, 'c', aObj ), aCalls.get( 0 ) );
    assertEquals( 5, aProbe.takeInt( 5 ) );
    assertEquals( 1L << 40, aProbe.takeLong( 1L << 40 ) );
    assertEquals( 0.25, aProbe.takeDouble( 0.25 ), 0.0 );
    assertTrue( aProbe.takeBoolean( true ) );
    assertEquals( "text", aProbe.takeString( "text" ) );
    assertSame( aObj, aProbe.takeObject( aObj ) );
    String[] aStrings = { "a", "b" };
    assertSame( aStrings, aProbe.takeStrings( aStrings ) );
    // One recorded call for each of the eight script functions.
    assertEquals( 8, aCalls.size() );

    // With no script function invoke returns null: invokeNumber turns that into 0, invokeZ into
    // false, and invokeL passes it on as null. The unchanged count shows nothing was called.
    assertEquals( 0, aProbe.missingInt() );
    assertFalse( aProbe.missingBoolean() );
    assertNull( aProbe.missingString() );
    aProbe.missingVoid();
    assertEquals( 8, aCalls.size() );
  }
}
