/*
 * Checks that an appletresource: URL, built from a code base, then "/+/", then a resource name,
 * gives the bytes registered in memory through ResourceProxy.create for that code-base URL. When
 * nothing is registered it reads the resource's own URL, and when the resource exists in neither
 * place its content is null.
 */
package valnotia.net.protocol.appletresource;

import static org.junit.Assert.*;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import valnotia.sandbox.ResourceProxy;

/**
 * appletresource: URLs, with the handler registered by java.protocol.handler.pkgs (see pom.xml).
 */
public class AppletResourceConnectionTest
{
  @Rule
  public TemporaryFolder aFolder = new TemporaryFolder();

  /**
   * Reads the whole stream as UTF-8 and always closes it.
   */
  private static String read( InputStream aIn ) throws IOException
  {
    try( InputStream aStream = aIn )
    {
      return new String( aStream.readAllBytes(), StandardCharsets.UTF_8 );
    }
  }

  @Test
  public void resourcesComeFromMemoryOrTheirOwnURLOrAreNull() throws IOException
  {
    File aDir = aFolder.newFolder( "applet" );
    String sCodeBase = aDir.toURI().toURL().toString();
    Files.write( new File( aDir, "disk.txt" ).toPath(), "on disk".getBytes( StandardCharsets.UTF_8 ) );
    ResourceProxy.create( new URL( sCodeBase + "memory.txt" ),
      "in memory".getBytes( StandardCharsets.UTF_8 ), null );

    URL aMemory = new URL( "appletresource:/" + sCodeBase + "/+/memory.txt" );
    assertEquals( "in memory", read( aMemory.openStream() ) );
    assertEquals( "in memory", read( (InputStream)aMemory.getContent() ) );
    URL aDisk = new URL( "appletresource:/" + sCodeBase + "/+/disk.txt" );
    assertEquals( "on disk", read( aDisk.openStream() ) );
    // missing.txt is neither registered in memory nor written to disk.
    assertNull( new URL( "appletresource:/" + sCodeBase + "/+/missing.txt" ).getContent() );
  }
}
