package valnotia.sandbox;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;

/**
 * A resource of the sandbox: data registered under a URL, else what the URL itself serves.
 */
public class ResourceProxy
{
  // registered resources by the URL's external form
  private static HashMap<String, ResourceProxy> aResourceMap = new HashMap<String, ResourceProxy>();

  private URL aURL;
  private byte[] aData;

  private ResourceProxy( URL aURL, byte[] aData )
  {
    this.aURL = aURL;
    // The array is kept, not copied, so a later change to it changes what is read.
    this.aData = aData;
  }

  /**
   * Registers the data under that URL, replacing what was there. aContext: no caller gives one.
   */
  public static synchronized ResourceProxy create( URL aURL, byte[] aData, Object aContext )
  {
    ResourceProxy aProxy = new ResourceProxy( aURL, aData );
    // Keyed by external form, so a lookup must use the same text. A later create for the same URL
    // replaces the data.
    aResourceMap.put( aURL.toExternalForm(), aProxy );
    return aProxy;
  }

  /**
   * The registered resource, else one that reads through the URL. aContext: no caller gives one.
   */
  public static synchronized ResourceProxy load( URL aURL, Object aContext )
  {
    ResourceProxy aProxy = aResourceMap.get( aURL.toExternalForm() );
    // An unregistered URL gets a fresh proxy on each call, one that reads through the URL.
    return aProxy != null ? aProxy : new ResourceProxy( aURL, null );
  }

  public Object getContent() throws IOException
  {
    // For registered data, the content is a stream over that data.
    if( aData != null )
      return getInputStream();
    return aURL.getContent();
  }

  public InputStream getInputStream() throws IOException
  {
    // Each call gives a new stream that starts at the beginning of the data.
    if( aData != null )
      return new ByteArrayInputStream( aData );
    return aURL.openStream();
  }
}
