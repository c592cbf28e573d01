/*
 * Abstract contract for tying the end-of-line related Subversion properties to per-path
 * attributes. Callers record or clear property values against an element and path, read back the
 * derived property map or a lazy provider of it, and then refresh a directory so pending changes
 * are applied. Implementations decide which property names count.
 */
package norterex;

import java.util.Map;

import org.tmatesoft.svn.core.SVNPropertyValue;

public abstract class EolPropertyHandler {

    public EolPropertyHandler() {
    }

    public abstract boolean isEolProperty(String name);

    public abstract void refreshEolState(Element element, String path);

    public abstract Map getProperties(Element element, String s);

    public abstract PropertiesProvider getPropertiesProvider(Element element, String s);

    public abstract void setFlag(Element element, String s, boolean flag);

    public abstract void setEolProperty(Element element, String s, String name, SVNPropertyValue value);

    public abstract void clearEolProperties(Element element, String s);

    public abstract void propagateEolChange(Element element, String s);

    public abstract void initProperties(Element element, String s);

    public abstract void setEnabled(boolean flag);

    public abstract void excludeFromEol(Element element, String s);

    public abstract Attributes2 resolveEolFlags(Element element, String s, Attributes2 attributes);
}
