/*
 * Stand-in for the embedding program's document object, which is not here: a named object that
 * holds named elements and named base objects, and gives its NeBaseObj to script.
 */
package valnotia.ne;

import java.util.ArrayList;
import java.util.HashMap;

import valnotia.js.ip.BaseObj;
import valnotia.js.ip.RootTaskManager;

public class JSbxObject {
    final String aName;
    final RootTaskManager rootManager;
    // the elements, in the order they were added
    final ArrayList<JSbxObject> elements = new ArrayList<JSbxObject>();
    private final HashMap<String, BaseObj> baseObjects = new HashMap<String, BaseObj>();
    private NeBaseObj wrapper;

    public JSbxObject(final RootTaskManager rootManager, final String aName) {
        this.rootManager = rootManager;
        this.aName = aName;
    }

    /**
     * The element of that name, or null.
     */
    public JSbxObject GetObject(final String name) {
        for (final JSbxObject element : elements) {
            if (element.aName.equals(name)) {
                return element;
            }
        }
        return null;
    }

    public BaseObj GetBaseObject(final String name) {
        return baseObjects.get(name);
    }

    /**
     * Made on first use, the same one after.
     */
    public Object getJSNativeWrapperObj() {
        if (wrapper == null) {
            wrapper = new NeBaseObj(rootManager, this);
        }
        return wrapper;
    }

    /**
     * Host: appends a named element.
     */
    public void addElement(final JSbxObject element) {
        elements.add(element);
    }

    /**
     * Host: gives a base object under that name.
     */
    public void addBaseObject(final String name, final BaseObj obj) {
        baseObjects.put(name, obj);
    }
}
