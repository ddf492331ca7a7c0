package valnotia.net.protocol.appletresource;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * The handler of appletresource: URLs; the JDK finds it when java.protocol.handler.pkgs names
 * valnotia.net.protocol.
 */
public class Handler extends URLStreamHandler
{
  protected URLConnection openConnection( URL u ) throws IOException
  {
    // Each call gives a new connection, so nothing is shared between URLs or between calls.
    return new AppletResourceConnection( u );
  }
}
