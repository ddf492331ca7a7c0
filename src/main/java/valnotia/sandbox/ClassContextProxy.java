/*
 * Class loader for one code base; create keeps one per external form, so the classes of a code
 * base are defined by a single loader. The parent is the loader of this class, so findClass runs
 * only for names the parent cannot supply. It turns the dotted name into a .class path under the
 * code base and defines the class from bytes taken through ResourceProxy, where registered data
 * comes before what the URL serves.
 */
package valnotia.sandbox;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;

/**
 * Loads the classes of one code base through ResourceProxy; there is one per code base.
 */
public class ClassContextProxy extends ClassLoader
{
  private static HashMap<String, ClassContextProxy> aContextMap =
    new HashMap<String, ClassContextProxy>();

  private URL aCodeBase;

  private ClassContextProxy( URL aCodeBase )
  {
    super( ClassContextProxy.class.getClassLoader() );
    this.aCodeBase = aCodeBase;
  }

  /**
   * aSecurity and aContext: no caller gives them.
   */
  public static synchronized ClassContextProxy create( URL aCodeBase, Object aSecurity,
        Object aContext )
  {
    String sKey = aCodeBase.toExternalForm();
    ClassContextProxy aProxy = aContextMap.get( sKey );
    if( aProxy == null )
    {
      aProxy = new ClassContextProxy( aCodeBase );
      aContextMap.put( sKey, aProxy );
    }
    return aProxy;
  }

  protected Class<?> findClass( String sName ) throws ClassNotFoundException
  {
    try
    {
      URL aURL = new URL( aCodeBase, sName.replace( '.', '/' ) + ".class" );
      byte[] aData;
      try( InputStream aIn = ResourceProxy.load( aURL, null ).getInputStream() )
      {
        aData = aIn.readAllBytes();
      }
      return defineClass( sName, aData, 0, aData.length );
    }
    catch( IOException e )
    {
      throw new ClassNotFoundException( sName, e );
    }
  }
}
