/*
 * Drives the script object model from Java the way an embedding program would. It wraps a Java
 * counter, its class and a string array as script objects. It builds a document with a form, a
 * select and an applet, and makes a Java ActionListener whose calls land in a script function.
 * Last, it reads registered bytes through an appletresource: URL. All objects share the one
 * RootTaskManager made first. Names go through name so that BaseObj's identity lookup finds them,
 * and reads go through get.
 */
package valnotia.example;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import valnotia.js.base.Identifier;
import valnotia.js.base.IdentifierPool;
import valnotia.js.base.JSException;
import valnotia.js.ip.BaseObj;
import valnotia.js.ip.IpRef;
import valnotia.js.ip.JavaCallback;
import valnotia.js.ip.JavaJSWrapper;
import valnotia.js.ip.RTLCall;
import valnotia.js.ip.RTLFunction;
import valnotia.js.ip.RootTaskManager;
import valnotia.js.ne.OptionData;
import valnotia.js.uno.UnoRuntime;
import valnotia.memory.AtomUnion;
import valnotia.memory.UnionAccess;
import valnotia.ne.JSbxArrayObject;
import valnotia.ne.JSbxObject;
import valnotia.ne.applet;
import valnotia.ne.select;
import valnotia.sandbox.ResourceProxy;

/**
 * Plays the embedding program's part: hands component and document objects to script, runs what a
 * script would ask of them, and prints each result.
 */
public class HostExample
{
  /**
   * Component object handed to script; every new Counter starts its count at START, 10.
   */
  public static class Counter
  {
    public static final int START = 10;
    private int nCount = START;

    public int getCount()
    {
      return nCount;
    }

    public void setCount( int nCount )
    {
      this.nCount = nCount;
    }

    /**
     * Adds the step and returns the new total: with the count set to 5, add(2) gives 7.
     */
    public int add( int nStep )
    {
      return nCount += nStep;
    }
  }

  /**
   * Reads one property or element into a fresh union and unwraps it; a void result comes back as
   * null, because setVoid stores null as the object.
   */
  private static Object get( BaseObj aObj, IpRef aRef ) throws JSException
  {
    AtomUnion aDest = new AtomUnion();
    aObj.getValue( aRef, aDest );
    return aDest.getObject();
  }

  /**
   * Interns the name so that each call gives the same Identifier instance, which BaseObj's ==
   * comparison needs to find a property.
   */
  private static IpRef name( String sName )
  {
    return new IpRef( IdentifierPool.aGlobalPool.addIdentifier( sName ) );
  }

  public static void main( String[] args ) throws Exception
  {
    // This must be set before the first appletresource: URL is made, so the JDK can find the
    // Handler in valnotia.net.protocol.appletresource for that scheme.
    System.setProperty( "java.protocol.handler.pkgs", "valnotia.net.protocol" );
    RootTaskManager aRootMgr = new RootTaskManager();

    // component objects
    BaseObj aCounter = UnoRuntime.toScript( new Counter(), aRootMgr );
    System.out.println( "counter.count = " + get( aCounter, name( "count" ) ) );
    // Sets the count to 5 before add runs, so the printed sum is 5 + 2 = 7.
    aCounter.setValue( name( "count" ), new AtomUnion( Integer.valueOf( 5 ) ) );
    // The add call reads its one argument at index 0 of the array (start 0, count 1) and writes
    // its result into aRet, which the constructor call below reuses.
    AtomUnion aRet = new AtomUnion();
    ( (RTLFunction)get( aCounter, name( "add" ) ) ).call( aCounter,
      new UnionAccess[] { new AtomUnion( Integer.valueOf( 2 ) ) }, 0, 1, aRet );
    System.out.println( "counter.count = 5; counter.add(2) = " + aRet.getObject() );

    // The class is wrapped as well: the example reads its static START, then calls the wrapped
    // class with no arguments and takes the new object from aRet.
    BaseObj aClass = UnoRuntime.toScript( Counter.class, aRootMgr );
    System.out.println( "Counter.START = " + get( aClass, name( "START" ) ) );
    ( (RTLFunction)aClass ).call( aClass, new UnionAccess[ 0 ], 0, 0, aRet );
    System.out.println( "new Counter().count = " + get( (BaseObj)aRet.getObject(), name( "count" ) ) );

    // IpRef(int) sets user data 1, which BaseObj.getValue routes to the indexed elements instead
    // of a named property.
    BaseObj aSeq = UnoRuntime.toScript( new String[] { "first", "second" }, aRootMgr );
    System.out.println( "seq[0] = " + get( aSeq, new IpRef( 0 ) ) + ", seq[1] = "
      + get( aSeq, new IpRef( 1 ) ) );

    // document objects
    JSbxObject aDoc = new JSbxObject( aRootMgr, "document" );
    // Each child is built before it is added: the select goes into the form, and the form into the
    // document; the document's script object then finds each by name.
    JSbxArrayObject aForm = new JSbxArrayObject( aRootMgr, "form1" );
    select aSelect = new select( aRootMgr, "choice" );
    aSelect.setoption( 0, "Red", "r", true, true );
    aSelect.setoption( 1, "Green", "g", false, false );
    aForm.addElement( aSelect );
    aDoc.addElement( aForm );
    aDoc.addElement( new applet( aRootMgr, "clock", "the applet's Java object" ) );
    aDoc.addBaseObject( "StarOne", new BaseObj( aRootMgr ) );
    BaseObj aDocObj = (BaseObj)aDoc.getJSNativeWrapperObj();
    System.out.println( "document.StarOne = " + get( aDocObj, name( "StarOne" ) ) );
    System.out.println( "document.clock = " + get( aDocObj, name( "clock" ) ) );
    BaseObj aFormObj = (BaseObj)get( aDocObj, name( "form1" ) );
    BaseObj aSelectObj = (BaseObj)get( aFormObj, name( "choice" ) );
    // Shows that the select is reachable both by name and as element 0 of the form, and that both
    // give the same object.
    System.out.println( "form1[0] is choice: " + ( get( aFormObj, new IpRef( 0 ) ) == aSelectObj ) );
    // Built the way script's new Option would be: a plain object whose class data is an
    // OptionData, then stored at index 2 of the select.
    BaseObj aOption = new BaseObj( aRootMgr );
    aOption.setClassData( new OptionData( "Blue", "b", false, false ) );
    aSelectObj.setValue( new IpRef( 2 ), new AtomUnion( aOption ) );
    // Compares the Java select's lookup by text with its element 2, so the script-side assignment
    // is checked on the Java side.
    System.out.println( "choice[2] = new Option(\"Blue\"); choice has Blue at 2: "
      + ( aSelect.getElement_String( "Blue" ) == aSelect.getElement( 2 ) ) );

    // a Java listener that calls script
    BaseObj aScriptObj = new BaseObj( aRootMgr );
    // Serves the script's actionPerformed: call prints the command of the ActionEvent passed as
    // its first argument, rArgs[nStart], and returns true; the property hooks do nothing.
    RTLCall aServer = new RTLCall()
    {
      public boolean call( RTLFunction aFunc, BaseObj rThis, UnionAccess[] rArgs, int nStart,
            int nCount, UnionAccess aRet )
      {
        System.out.println( "script's actionPerformed: "
          + ( (ActionEvent)rArgs[ nStart ].getObject() ).getActionCommand() );
        return true;
      }

      public void getValue( BaseObj rThis, Identifier aPropName, UnionAccess aDest )
      {
      }

      public void setValue( BaseObj rThis, Identifier aPropName, UnionAccess aValue )
      {
      }
    };
    // The function is stored under the listener method's name, because JavaJSWrapper.invoke looks
    // up the script function by the name of the method being called.
    aScriptObj.setValue( name( "actionPerformed" ),
      new AtomUnion( new RTLFunction( aRootMgr, 1, aServer ) ) );
    // The class from JavaCallback extends JavaJSWrapper and implements ActionListener; setJSObject
    // has to come before any listener call, since invoke reads the script object.
    Object aListener = JavaCallback.getJavaJSWrapperClass( ActionListener.class )
      .getConstructor().newInstance();
    ( (JavaJSWrapper)aListener ).setJSObject( aScriptObj );
    ( (ActionListener)aListener ).actionPerformed( new ActionEvent( aListener, 0, "fire" ) );

    // an applet resource
    ResourceProxy.create( new URL( "file:/applets/clock/hello.txt" ),
      "Hello from a registered resource".getBytes( StandardCharsets.UTF_8 ), null );
    // The handler found through java.protocol.handler.pkgs opens this URL; try-with-resources
    // closes the stream once its bytes are read as UTF-8.
    try( InputStream aIn = new URL( "appletresource:/file:/applets/clock//+/hello.txt" ).openStream() )
    {
      System.out.println( "appletresource: " + new String( aIn.readAllBytes(), StandardCharsets.UTF_8 ) );
    }
  }
}
