/*
 * Stand-in for the embedding program's document collection (a form, a select), which is not
 * here: its elements in order, by index and by name. The host appends them with addElement.
 */
package valnotia.ne;

import valnotia.js.ip.RootTaskManager;

public class JSbxArrayObject extends JSbxObject {
    public JSbxArrayObject(final RootTaskManager rootManager, final String aName) {
        super(rootManager, aName);
    }

    /**
     * null out of range.
     */
    public JSbxObject getElement(final int index) {
        return index >= 0 && index < elements.size() ? elements.get(index) : null;
    }

    public JSbxObject getElement_String(final String name) {
        return GetObject(name);
    }
}
