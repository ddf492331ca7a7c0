/*
 * Stand-in for the embedding program's applet element, which is not here: it holds the applet's
 * Java object.
 */
package valnotia.ne;

import valnotia.js.ip.RootTaskManager;

public class applet extends JSbxObject {
    private final Object aJavaApplet;

    public applet(final RootTaskManager rootManager, final String aName, final Object aJavaApplet) {
        super(rootManager, aName);
        this.aJavaApplet = aJavaApplet;
    }

    public Object getJavaApplet() {
        return aJavaApplet;
    }
}
