/*
 * Checks how Java values look to script once UnoRuntime.toScript has wrapped them: bean getter and
 * setter pairs become properties, other public methods become callable functions, Map entries are
 * read by name, List elements by index, a Class gives its static fields and nested classes, and
 * arrays become sequences. Each test wraps a Java value, reads or writes it through
 * BaseObj.getValue and setValue or calls an RTLFunction, and compares the result with the Java
 * object behind it.
 */
package valnotia.js.uno;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.Test;

import valnotia.js.base.IdentifierPool;
import valnotia.js.base.JSException;
import valnotia.js.ip.BaseObj;
import valnotia.js.ip.IpRef;
import valnotia.js.ip.RTLFunction;
import valnotia.js.ip.RootTaskManager;
import valnotia.memory.AtomUnion;
import valnotia.memory.UnionAccess;

/**
 * Component objects reached as a script reaches them, from the stand-in runtime's toScript.
 */
public class UnoTest
{
  /**
   * A bean with one writable property (name, through getName and setName), one read-only property
   * (id, which has only a getter), a public static constant, a public nested class and two
   * ordinary methods. copy and join count their calls in nCalls, so a test can tell whether a
   * script call reached Java.
   */
  public static class Shape
  {
    public static final int SIDES = 4;
    /**
     * This field has no getter, so it is not a bean property; the tests read it directly from
     * Java.
     */
    public int nCalls;
    private String sName = "square";

    /**
     * Script reaches this class as Shape.Corner; its only getter gives a read-only property x
     * whose value is 3.
     */
    public static class Corner
    {
      public int getX()
      {
        return 3;
      }
    }

    public String getName()
    {
      return sName;
    }

    public void setName( String sName )
    {
      this.sName = sName;
    }

    public int getId()
    {
      return 7;
    }

    /**
     * Returns a new Shape whose name is this one's name plus "2", so on a fresh Shape it yields
     * "square2".
     */
    public Shape copy()
    {
      nCalls++;
      Shape aCopy = new Shape();
      aCopy.sName = sName + "2";
      return aCopy;
    }

    /**
     * Takes a Java String array, so a script array argument has to arrive as String[]; for
     * {"a","b"} it returns "a-b".
     */
    public String join( String[] aParts )
    {
      nCalls++;
      return String.join( "-", aParts );
    }
  }

  /**
   * JUnit makes a new test instance for each test method, so each test gets its own manager and
   * passes it to every toScript call.
   */
  private RootTaskManager aRootMgr = new RootTaskManager();

  /**
   * Script reads properties by identifier, so the name is added to the global identifier pool and
   * wrapped in an IpRef.
   */
  private static IpRef name( String sName )
  {
    return new IpRef( IdentifierPool.aGlobalPool.addIdentifier( sName ) );
  }

  /**
   * Each read fills a fresh AtomUnion, so a later read cannot change an earlier result.
   */
  private static AtomUnion get( BaseObj aObj, IpRef aRef ) throws JSException
  {
    AtomUnion aDest = new AtomUnion();
    aObj.getValue( aRef, aDest );
    return aDest;
  }

  /**
   * Looks the method up as a property whose value is an RTLFunction, then calls it with aObj as
   * this and all of rArgs. The boolean it returns is used by the tests as acceptance or refusal.
   */
  private static boolean call( BaseObj aObj, String sName, AtomUnion aRet, UnionAccess... rArgs )
      throws JSException
  {
    RTLFunction aFunc = (RTLFunction)get( aObj, name( sName ) ).getObject();
    return aFunc.call( aObj, rArgs, 0, rArgs.length, aRet );
  }

  @Test
  public void propertiesAreReadAndWrittenAndReadOnlyOnesRefuse() throws JSException
  {
    Shape aShape = new Shape();
    BaseObj aObj = UnoRuntime.toScript( aShape, aRootMgr );
    // The read goes to getName on the wrapped Shape.
    assertEquals( "square", get( aObj, name( "name" ) ).getObject() );
    // The write from script goes to setName on the same Java object, so aShape itself changes.
    aObj.setValue( name( "name" ), new AtomUnion( "circle" ) );
    assertEquals( "circle", aShape.getName() );
    assertEquals( 7, get( aObj, name( "id" ) ).getObject() );
    // id has no setter, so the write is expected to throw a JSException whose message contains
    // 3018.
    try
    {
      aObj.setValue( name( "id" ), new AtomUnion( 8 ) );
      fail( "a property with no setter was written" );
    }
    catch( JSException e )
    {
      assertTrue( e.getMessage(), e.getMessage().contains( "3018" ) );
    }
  }

  @Test
  public void methodsTakeScriptArraysGiveObjectsAndRefuseWrongCounts() throws JSException
  {
    Shape aShape = new Shape();
    BaseObj aObj = UnoRuntime.toScript( aShape, aRootMgr );
    // Builds a script array: a BaseObj given the runtime's array class, with positional properties
    // 0 and 1.
    BaseObj aArray = new BaseObj( aRootMgr );
    aArray.setClass( aRootMgr.getArrayClass() );
    aArray.newProperty( 0, new AtomUnion( "a" ) );
    aArray.newProperty( 1, new AtomUnion( "b" ) );
    AtomUnion aRet = new AtomUnion();
    // The script array is expected to reach join as the String array {"a","b"}.
    assertTrue( call( aObj, "join", aRet, new AtomUnion( aArray ) ) );
    assertEquals( "a-b", aRet.getObject() );

    // copy returns a Shape, which comes back as a wrapped script object and not as the Java Shape,
    // so its name is read through get.
    assertTrue( call( aObj, "copy", aRet ) );
    assertEquals( "square2", get( (BaseObj)aRet.getObject(), name( "name" ) ).getObject() );

    // join called with no arguments is refused, so call returns false.
    assertFalse( call( aObj, "join", aRet ) );
    // Only the two accepted calls, join and then copy, reached Java; the refused call left nCalls
    // alone.
    assertEquals( 2, aShape.nCalls );
  }

  @Test
  public void mapsHaveNameAccessAndListsIndexAccess() throws JSException
  {
    HashMap<String, Object> aMap = new HashMap<String, Object>();
    aMap.put( "colour", "red" );
    aMap.put( "shape", new Shape() );
    // A HashMap is read by name: each key reads as a property, and a value that is not plain, such
    // as the Shape, comes back wrapped.
    BaseObj aMapObj = UnoRuntime.toScript( aMap, aRootMgr );
    assertEquals( "red", get( aMapObj, name( "colour" ) ).getObject() );
    BaseObj aShapeObj = (BaseObj)get( aMapObj, name( "shape" ) ).getObject();
    assertEquals( "square", get( aShapeObj, name( "name" ) ).getObject() );

    BaseObj aListObj = UnoRuntime.toScript( new ArrayList<String>( Arrays.asList( "a", "b" ) ),
      aRootMgr );
    // A List is read by position.
    assertEquals( "b", get( aListObj, new IpRef( 1 ) ).getObject() );
    // Index 2 is past the end of the two-element list; the test expects type code 0 there and no
    // exception.
    assertEquals( 0, get( aListObj, new IpRef( 2 ) ).getType() );
  }

  @Test
  public void classesGiveStaticsNestedConstructorsAndNewObjects() throws JSException
  {
    // A wrapped Class gives its public static fields and public nested classes as named values.
    BaseObj aClass = UnoRuntime.toScript( Shape.class, aRootMgr );
    assertEquals( 4, get( aClass, name( "SIDES" ) ).getObject() );
    UnoClassObject aCorner = (UnoClassObject)get( aClass, name( "Corner" ) ).getObject();
    AtomUnion aRet = new AtomUnion();
    // Calling the nested class object as a function is expected to build a Corner and return it
    // wrapped; its x reads 3.
    assertTrue( aCorner.call( aCorner, new UnionAccess[ 0 ], 0, 0, aRet ) );
    assertEquals( 3, get( (BaseObj)aRet.getObject(), name( "x" ) ).getObject() );

    // The overloads of getValue and setValue that take an explicit object are expected to throw on
    // a class object, each with 3004 in the message.
    try
    {
      aCorner.getValue( aCorner, name( "x" ).aRefIdent, aRet );
      fail( "getValue on a class object" );
    }
    catch( JSException e )
    {
      assertTrue( e.getMessage().contains( "3004" ) );
    }
    try
    {
      aCorner.setValue( aCorner, name( "x" ).aRefIdent, aRet );
      fail( "setValue on a class object" );
    }
    catch( JSException e )
    {
      assertTrue( e.getMessage().contains( "3004" ) );
    }
  }

  @Test
  public void sequencesKeepEachElementAtItsIndexPastANull() throws JSException
  {
    // A Shape array with a null in the middle becomes a UnoSequence. The size stays 3 and the null
    // keeps index 1, so the last Shape is still found at index 2.
    BaseObj aTyped = UnoRuntime.toScript( new Shape[] { new Shape(), null, new Shape() },
      aRootMgr );
    assertTrue( aTyped instanceof UnoSequence );
    assertEquals( 3, aTyped.getPosIndexSize() );
    assertEquals( 0, get( aTyped, new IpRef( 1 ) ).getType() );
    BaseObj aLast = (BaseObj)get( aTyped, new IpRef( 2 ) ).getObject();
    assertEquals( "square", get( aLast, name( "name" ) ).getObject() );

    // A plain Object[] becomes the other sequence type, UnoSequence2. Plain values come back
    // unchanged, and the null again keeps its slot.
    BaseObj aPlain = UnoRuntime.toScript( new Object[] { "x", null, 3 }, aRootMgr );
    assertTrue( aPlain instanceof UnoSequence2 );
    assertEquals( "x", get( aPlain, new IpRef( 0 ) ).getObject() );
    assertEquals( 0, get( aPlain, new IpRef( 1 ) ).getType() );
    assertEquals( 3, get( aPlain, new IpRef( 2 ) ).getObject() );
  }
}
