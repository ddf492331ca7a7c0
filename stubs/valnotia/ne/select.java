/*
 * Stand-in for the embedding program's select element, which is not here: its elements are its
 * options.
 */
package valnotia.ne;

import valnotia.js.ip.RootTaskManager;

public class select extends JSbxArrayObject {
    public select(final RootTaskManager rootManager, final String aName) {
        super(rootManager, aName);
    }

    /**
     * Replaces the option at that index; at the end, appends it.
     */
    public void setoption(final int index, final String aText, final String aValue,
            final boolean bDefaultSelected, final boolean bSelected) {
        final option opt = new option(rootManager, aText, aValue, bDefaultSelected, bSelected);
        if (index < elements.size()) {
            elements.set(index, opt);
        }
        else {
            elements.add(opt);
        }
    }

    public void deleteOption(final int index) {
        if (index >= 0 && index < elements.size()) {
            elements.remove(index);
        }
    }
}
