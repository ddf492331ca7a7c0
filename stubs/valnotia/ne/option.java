/*
 * Stand-in for the embedding program's option element, which is not here: named by its text, it
 * keeps its value and both flags.
 */
package valnotia.ne;

import valnotia.js.ip.RootTaskManager;

public class option extends JSbxObject {
    final String aValue;
    final boolean bDefaultSelected;
    final boolean bSelected;

    public option(final RootTaskManager rootManager, final String aText, final String aValue,
            final boolean bDefaultSelected, final boolean bSelected) {
        super(rootManager, aText);
        this.aValue = aValue;
        this.bDefaultSelected = bDefaultSelected;
        this.bSelected = bSelected;
    }
}
