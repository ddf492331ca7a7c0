package valnotia.net.protocol.appletresource;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import valnotia.sandbox.ResourceProxy;
import valnotia.sandbox.SandboxSecurityException;

import sun.net.www.URLConnection;

/**
 *  Loads the contents of a particular class or resource of an applet.
 *  The URL format of the requests is 
 *  AppletURL/+/ClassOrResourceName
 *
 */

public class AppletResourceConnection extends URLConnection {

    private static boolean debug = false;

    private Object resource;

    private String base;	// AppletURL
    private String member;	// ClassOrResourceName

    private URL cachedURL;	// AppletURL/ClassOrResourceName

    protected AppletResourceConnection(URL u) 
	throws MalformedURLException, IOException {

	// The path must contain "/+/"; without it indexOf returns -1 and substring throws.
	super(u);
	debug("AppletResourceConnection(" + u + ")");
	String file;

	file = u.getFile();
	if (file.startsWith("/")) {
	    file = file.substring(1);
	}
	base = file.substring(0, file.indexOf("/+/"));
	member = file.substring(file.indexOf("/+/") + 3);
	// The marker is dropped, so "/a/+/b.class" gives base "a" and member "b.class", joined as
	// "ab.class".
	this.cachedURL = new URL(base+member);
	debug(" base: "+base);
	debug(" member: "+member);
	debug(" cachedURL: "+cachedURL);

    }

    /**
     *  Gets the content through the given resource proxy after checking
     *  that a connection to the host of the URL is permitted.
     *  String content is refused with a SandboxSecurityException;
     *  if loading fails, null is returned.
     *
     *  @param rproxy The proxy of the resource
     *  @param u The url of the resource.
     */
    public static synchronized Object getContent(ResourceProxy rproxy,URL u) {
        
    	SecurityManager secMgr = System.getSecurityManager();

	// The host check runs before loading and throws SecurityException, not IOException, when
	// refused.
	if (secMgr != null) {
	    secMgr.checkConnect(u.getHost(), u.getPort());
	}

    	Object result = null;
    
    	try {
    
    	    result = rproxy.getContent();
    
    	    // String results are rejected so an applet cannot read resource text through this
    	    // path.
    	    if ((result != null) && result instanceof String) {
    		throw new SandboxSecurityException(
    		    "getresource.noclassaccess", u.toString());
    	    }
    
    	} catch (IOException ioe) {
    	    // Load failures are swallowed and reported as a null result.
    	    if (debug) System.err.println(
    		"#### AppletResourceConnection.getContent - exception:"+ioe);
    	}
    
    	return result;
    }

    public void connect() throws IOException {

	debug("Looking for " + cachedURL + " in AppletResourceLoader");

	ResourceProxy rproxy = ResourceProxy.load(cachedURL,null);
	Object result = getContent(rproxy,cachedURL);
	// A null result leaves resource null without an exception; connected is never set here, so
	// each later call connects again.
	if (result == null) {
	    debug("Invalid resource name");
	    this.resource = null;
	    return;

	} else {
	    debug("Found resource");
	    this.resource = result;
	}

    }

    public Object getContent() throws IOException {
	if (!connected) {
	    connect();
	}
	return this.resource;
    }

    public InputStream getInputStream() throws IOException {
	if (!connected) {
	    connect();
	}
	// Non-stream content is loaded a second time to obtain its stream.
	if (this.resource instanceof InputStream) {
	    return (InputStream)this.resource;
	} else {
	    // content is no stream - load the resource again for its stream
	    ResourceProxy rproxy = ResourceProxy.load(cachedURL,null);
	    return rproxy.getInputStream();
	}
    }

    private void debug(String s) {
	if (debug) {
	    System.err.println(s);
	}
    }
}
