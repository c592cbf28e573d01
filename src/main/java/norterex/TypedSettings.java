/*
 * Map-backed store for typed settings values, keyed by name. Each put method stores its value
 * as-is, including null, and each read method looks the name up and checks it against the expected
 * wrapper type. getValue separates absence from a stored null: a name never put raises
 * ValidationException, while a stored null is returned.
 */
package norterex;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Implementation of {@link ValueWriter} that stores the values in a map.
 */
public abstract class TypedSettings extends AbstractSettingsWriter {
    private final Map entries = new HashMap();

    /**
     * Create a instance of this writer using the given <code>context</code>.
     * 
     * @param context context - not <code>null</code>
     */
    protected TypedSettings(@NotNull ExternalSource context) {
        super(context);
    }

    @Nullable
    @Override
    protected final Boolean readBoolean(String name) throws DataException {
        return (Boolean) getValue(name, Boolean.class);
    }

    @Nullable
    @Override
    protected final Double readDouble(String name) throws DataException {
        return (Double) getValue(name, Double.class);
    }

    @Nullable
    @Override
    protected final Integer readInteger(String name) throws DataException {
        return (Integer) getValue(name, Integer.class);
    }

    @Nullable
    @Override
    protected final Long readLong(String name) throws DataException {
        return (Long) getValue(name, Long.class);
    }

    @Nullable
    @Override
    protected final String readString(String name) throws DataException {
        return (String) getValue(name, String.class);
    }

    @Override
    public final void putBoolean(String name, Boolean value) {
        putValue(name, value);
    }

    @Override
    public final void putDouble(String name, Double value) {
        putValue(name, value);
    }

    @Override
    public final void putInteger(String name, Integer value) {
        putValue(name, value);
    }

    @Override
    public final void putLong(String name, Long value) {
        putValue(name, value);
    }

    @Override
    public final void putString(String name, String value) {
        putValue(name, value);
    }

    /**
     * Live view of all stored values without their names; later puts show through it.
     */
    protected final Collection getValue() {
        return entries.values();
    }

    @Nullable
    protected final Object getValue(String name, Class c) throws DataException {
        if (!entries.containsKey(name)) {
            throw new ValidationException("No element found for key '" + name + "'.");
        }

        Object value = entries.get(name);

        // The check is by class membership, not numeric conversion, so an Integer stored under a
        // name read through readLong fails with DataException.
        if ((value != null) && !c.isInstance(value)) {
            throw new DataException("Object for key '" + name + "' of class '" + c.getName() + "' expected, " + "but class '" + value.getClass() + "' found.");
        }

        return value;
    }

    /**
     * Overwrites any earlier value for the name; storing null keeps the key, so later reads return
     * null instead of throwing.
     */
    protected final void putValue(String name, Object value) {
        entries.put(name, value);
    }
}
