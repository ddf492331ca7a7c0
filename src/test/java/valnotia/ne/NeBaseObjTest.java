/*
 * Each test reads through an element's getJSNativeWrapperObj, so lookups by name and index made on
 * the script side are checked against the Java elements of the tree that the constructor builds.
 * The last test writes options through the select's wrapper and then reads the select back from
 * Java.
 */
package valnotia.ne;

import static org.junit.Assert.*;

import org.junit.Test;

import valnotia.js.base.IdentifierPool;
import valnotia.js.base.JSException;
import valnotia.js.ip.BaseObj;
import valnotia.js.ip.IpRef;
import valnotia.js.ip.RootTaskManager;
import valnotia.js.ne.OptionData;
import valnotia.memory.AtomUnion;

/**
 * A stand-in document reached through NeBaseObj: the document holds a form and an applet and gives
 * a base object as StarOne; the form holds a select with two options and an applet.
 */
public class NeBaseObjTest
{
  private RootTaskManager aRootMgr = new RootTaskManager();
  private JSbxObject aDoc = new JSbxObject( aRootMgr, "document" );
  private JSbxArrayObject aForm = new JSbxArrayObject( aRootMgr, "form1" );
  private select aSelect = new select( aRootMgr, "choice" );
  private BaseObj aStarOne = new BaseObj( aRootMgr );

  public NeBaseObjTest()
  {
    // Option 0, Red, is both default-selected and selected; option 1, Green, is neither.
    aSelect.setoption( 0, "Red", "r", true, true );
    aSelect.setoption( 1, "Green", "g", false, false );
    aForm.addElement( aSelect );
    aForm.addElement( new applet( aRootMgr, "ticker", "ticker applet" ) );
    aDoc.addElement( aForm );
    aDoc.addElement( new applet( aRootMgr, "clock", "clock applet" ) );
    aDoc.addBaseObject( "StarOne", aStarOne );
  }

  /**
   * Takes Object because getJSNativeWrapperObj returns Object; the cast to BaseObj is what lets it
   * read.
   */
  private static AtomUnion get( Object aObj, IpRef aRef ) throws JSException
  {
    AtomUnion aDest = new AtomUnion();
    ( (BaseObj)aObj ).getValue( aRef, aDest );
    return aDest;
  }

  private static IpRef name( String sName )
  {
    return new IpRef( IdentifierPool.aGlobalPool.addIdentifier( sName ) );
  }

  /**
   * A script object that carries OptionData with the given text and value and the flags false and
   * true; the test later expects the option stored from it to be selected.
   */
  private static AtomUnion newOption( RootTaskManager aRootMgr, String sText, String sValue )
  {
    BaseObj aOption = new BaseObj( aRootMgr );
    aOption.setClassData( new OptionData( sText, sValue, false, true ) );
    return new AtomUnion( aOption );
  }

  @Test
  public void namesGiveWrappersAppletsAndStarOne() throws JSException
  {
    Object aDocObj = aDoc.getJSNativeWrapperObj();
    // A named element reads as the exact wrapper its own getJSNativeWrapperObj gives, hence
    // assertSame; an applet reads as its Java applet object.
    assertSame( aForm.getJSNativeWrapperObj(), get( aDocObj, name( "form1" ) ).getObject() );
    assertEquals( "clock applet", get( aDocObj, name( "clock" ) ).getObject() );
    assertSame( aStarOne, get( aDocObj, name( "StarOne" ) ).getObject() );
    // An unknown name throws nothing and gives a result of type code 0.
    assertEquals( 0, get( aDocObj, name( "nothing" ) ).getType() );
    Object aFormObj = aForm.getJSNativeWrapperObj();
    assertSame( aSelect.getJSNativeWrapperObj(), get( aFormObj, name( "choice" ) ).getObject() );
  }

  @Test
  public void indexesGiveWrappersAppletsAndNullPastTheEnd() throws JSException
  {
    Object aFormObj = aForm.getJSNativeWrapperObj();
    assertSame( aSelect.getJSNativeWrapperObj(), get( aFormObj, new IpRef( 0 ) ).getObject() );
    assertEquals( "ticker applet", get( aFormObj, new IpRef( 1 ) ).getObject() );
    AtomUnion aPastEnd = get( aFormObj, new IpRef( 2 ) );
    // Past the last element the result has type code 9 and a null object, which differs from the
    // result for an unknown name.
    assertEquals( 9, aPastEnd.getType() );
    assertNull( aPastEnd.getObject() );
  }

  @Test
  public void optionAssignmentsReplaceAppendDeleteOrStore() throws JSException
  {
    BaseObj aSelectObj = (BaseObj)aSelect.getJSNativeWrapperObj();
    // Assigning an option object at index 1 replaces Green; at index 2, one past the end, it
    // appends Pink.
    aSelectObj.setValue( new IpRef( 1 ), newOption( aRootMgr, "Blue", "b" ) );
    aSelectObj.setValue( new IpRef( 2 ), newOption( aRootMgr, "Pink", "p" ) );
    option aBlue = (option)aSelect.getElement( 1 );
    assertEquals( "Blue", aBlue.aName );
    assertEquals( "b", aBlue.aValue );
    // The flags come from the OptionData, so Blue is selected.
    assertTrue( aBlue.bSelected );
    assertEquals( "Pink", aSelect.getElement( 2 ).aName );

    // Assigning null at index 0 deletes Red, which moves Blue to 0 and Pink to 1, so index 2 is
    // then empty.
    aSelectObj.setValue( new IpRef( 0 ), new AtomUnion( null ) );
    assertEquals( "Blue", aSelect.getElement( 0 ).aName );
    assertNull( aSelect.getElement( 2 ) );

    // A value that is not an option changes no option, so Blue stays first; the test expects it to
    // be kept on the wrapper itself, whose positional size becomes 1.
    aSelectObj.setValue( new IpRef( 0 ), new AtomUnion( "plain" ) );
    assertEquals( "Blue", aSelect.getElement( 0 ).aName );
    assertEquals( 1, aSelectObj.getPosIndexSize() );
  }
}
