/*
 * Exposes a wrapped class-data object to scripts. Property lookups turn a named child element into
 * a property value. For array class data the name is looked up as an element key. Indexed reads
 * fetch elements by position. Writes whose ref has user data 1, made on select class data, set or
 * delete the option at the ref's index. The array flag set in the constructor decides which lookup
 * queryProperty uses.
 */
package valnotia.ne;

import valnotia.js.base.Identifier;
import valnotia.js.base.JSException;
import valnotia.js.ip.BaseObj;
import valnotia.js.ip.IpRef;
import valnotia.js.ip.RootTaskManager;
import valnotia.js.ne.OptionData;
import valnotia.memory.AtomUnion;
import valnotia.memory.UnionAccess;

public class NeBaseObj extends BaseObj {
    public NeBaseObj(final RootTaskManager rootManager, final JSbxObject clsData) {
        super(rootManager);
        setClassData(clsData);

        bQueryProperty = true;
        // The flag is computed only here, from the constructor's class data, and queryProperty
        // casts on it without rechecking.
        bJSbxArrayObject = (clsData instanceof JSbxArrayObject);
    }

    public void setValue(final IpRef ipr, final UnionAccess val)
            throws JSException {
        // Only this case takes the option path; every other write, including objects without
        // OptionData, falls through to super.setValue.
        if (ipr.iRefUserData == 1) {
            final Object clsData = getClassData();
            if (clsData instanceof select) {
                final select objOption = (select)clsData;
                final int iItem = ipr.iRefIndex;
                final int valType = val.getType();
                if (valType == 9) {
                    final Object valObj = val.getObject();
                    // Assigning null removes the option at iItem instead of storing a value.
                    if (valObj == null) {
                        objOption.deleteOption(iItem);
                        return;
                    }
                    if (valObj instanceof BaseObj) {
                        final Object valClsData = ((BaseObj)valObj).getClassData();
                        // The text, value, default-selected and selected fields of the assigned
                        // option object are copied into slot iItem.
                        if (valClsData instanceof OptionData) {
                            final OptionData odata = (OptionData)valClsData;
                            objOption.setoption(iItem, odata.aOptionText, odata.aOptionValue, odata.bDefaultSelected, odata.bSelected);
                            return;
                        }
                    }
                }
            }
        }
        super.setValue(ipr, val);
    }

    protected int queryProperty(final Identifier propId) {
        final JSbxObject thisObj = (JSbxObject)getClassData();
        if (thisObj != null) {
            JSbxObject element = null;
            if (bJSbxArrayObject) {
                final JSbxArrayObject thisArrObj = (JSbxArrayObject)getClassData();
                element = thisArrObj.getElement_String(propId.getString());
            }
            else {
                final String propName = propId.getString();
                // If GetBaseObject returns null for this name, the lookup continues through
                // GetObject like any other name.
                if (propName.equals("StarOne")) {
                    final BaseObj obj = thisObj.GetBaseObject(propName);
                    if (obj != null) {
                        return this.newRTLObjectProperty(propId, new AtomUnion(obj), 8, 9);
                    }
                }
                element = thisObj.GetObject(propName);
            }
            if (element != null) {
                AtomUnion atom = null;
                // Applet elements yield their Java applet rather than the native wrapper.
                if (element instanceof applet) {
                    atom = new AtomUnion(((applet)element).getJavaApplet());
                }
                else {
                    atom = new AtomUnion(element.getJSNativeWrapperObj());
                }
                return this.newRTLObjectProperty(propId, atom, 40, 9);
            }
        }
        // -1 covers both null class data and a name with no matching element.
        return -1;
    }

    /**
     * Casts without checking, so it assumes array class data; an empty slot yields a null object
     * rather than an exception.
     */
    protected void getCppIndexValue(final int index, final UnionAccess ua) {
        final JSbxArrayObject thisArrObj = (JSbxArrayObject)getClassData();
        final JSbxObject element = thisArrObj.getElement(index);
        if (element == null) {
            ua.setObject(null);
            return;
        }
        if (element instanceof applet) {
            ua.setObject(((applet)element).getJavaApplet());
        }
        else {
            ua.setObject(element.getJSNativeWrapperObj());
        }
    }
}
