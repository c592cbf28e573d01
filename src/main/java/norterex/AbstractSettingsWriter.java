/*
 * Adds writing to the settings reader. Each primitive put boxes its value and forwards it to the
 * boxed overload that subclasses implement. These forwarding methods are final.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public abstract class AbstractSettingsWriter extends AbstractSettingsReader implements ValueWriter {
    protected AbstractSettingsWriter(@NotNull ExternalSource store) {
        super(store);
    }

    @Override
    public final void putBoolean(String key, boolean b) {
        // Maps true and false to the shared Boolean constants instead of allocating.
        putBoolean(key, b ? Boolean.TRUE : Boolean.FALSE);
    }

    @Override
    public final void putDouble(String key, double value) {
        putDouble(key, new Double(value));
    }

    @Override
    public final void putInt(String key, int value) {
        putInteger(key, new Integer(value));
    }

    @Override
    public final void putLong(String key, long value) {
        putLong(key, new Long(value));
    }
}
