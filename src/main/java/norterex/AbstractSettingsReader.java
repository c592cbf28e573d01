/*
 * Abstract settings reader: subclasses implement the protected read* hooks, and the public get*
 * methods wrap them. A ValidationException thrown by a hook becomes the caller's default value.
 * Any other DataException reaches the caller. Getters returning primitives also use the default
 * when the hook returns null. Collections are read into a collection the caller supplies, which is
 * cleared and then refilled.
 */
package norterex;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** @see AbstractSettingsWriter */
public abstract class AbstractSettingsReader extends DelegatingExternalObjects implements ValueReader {
    /**
     * Each read* hook returns the stored value for the key, or null, and may throw
     * ValidationException to make the matching getter fall back to its default.
     */
    @Nullable
    protected abstract Boolean readBoolean(String key) throws DataException;

    @Nullable
    protected abstract Double readDouble(String key) throws DataException;

    @Nullable
    protected abstract Integer readInteger(String key) throws DataException;

    @Nullable
    protected abstract Long readLong(String key) throws DataException;

    @Nullable
    protected abstract String readString(String key) throws DataException;

    /**
     * Backs getPersistable; readPersistable below backs getNullablePersistable.
     */
    @Nullable
    protected abstract Persistable readSettingValue(String key) throws DataException;

    @Nullable
    protected abstract Persistable readPersistable(String key) throws DataException;

    /**
     * The filter is ValueTypes.STRING for getCollection, OBJECT for getList and REFERENCE for
     * getSet; a null result leaves the target collection empty.
     */
    @Nullable
    protected abstract Collection readCollection(String key, ObjectFilter type) throws DataException;

    protected AbstractSettingsReader(@NotNull ExternalSource objects) {
        super(objects);
    }

    /** @return the default value if reading fails validation */
    @Override
    @Nullable
    public Boolean getBoolean(String key, Boolean defaultValue) throws DataException {
        // A null from readBoolean is returned as null, not replaced by defaultValue; only a
        // ValidationException selects the default.
        try {
            return readBoolean(key);
        } catch (ValidationException e) {
            return defaultValue;
        }
    }

    @Override
    public boolean getBoolean(String key, boolean defaultValue) throws DataException {
        try {
            Boolean b = readBoolean(key);
            // A null cannot be unboxed, so it maps to the default; an absent key with default true
            // returns true.
            if (b == null)
                return defaultValue;
            return b.booleanValue();  
        } catch (ValidationException e) {
            return defaultValue;
        }
    }

    @Override
    public double getDouble(String key, double defaultValue) throws DataException {
        try {
            Double d = readDouble(key);
            if (d == null)
                return defaultValue;
            return d.doubleValue();
        } catch (ValidationException e) {
            return defaultValue;
        }
    }

    @Override
    @Nullable
    public Integer getInteger(String key, Integer defaultValue) throws DataException {
        try {
            return readInteger(key);
        } catch (ValidationException e) {
            return defaultValue;
        }
    }

    @Override
    public int getInt(String key, int defaultValue) throws DataException {
        try {
            Integer i = readInteger(key);
            if (i == null)
                return defaultValue;
            return i.intValue();
        } catch (ValidationException e) {
            return defaultValue;
        }
    }

    @Override
    @Nullable
    public Long getLong(String key, Long defaultValue) throws DataException {
        try {
            return readLong(key);
        } catch (ValidationException e) {
            return defaultValue;
        }
    }

    @Override
    public long getLong(String key, long defaultValue) throws DataException {
        try {
            Long l = readLong(key);
            if (l == null)
                return defaultValue;
            return l.longValue();
        } catch (ValidationException e) {
            return defaultValue;
        }
    }

    @Override
    @Nullable
    public String getString(String key, String defaultValue) throws DataException {
        try {
            return readString(key);
        } catch (ValidationException e) {
            return defaultValue;
        }
    }

    @Override
    @Nullable
    public final Persistable getPersistable(String key, Persistable defaultValue) throws DataException {
        try {
            return readSettingValue(key);
        } catch (ValidationException e) {
            return defaultValue;
        }
    }

    @Override
    @Nullable
    public final Persistable getNullablePersistable(String key, Persistable defaultValue) throws DataException {
        try {
            return readPersistable(key);
        } catch (ValidationException e) {
            return defaultValue;
        }
    }

    @Override
    public Collection getCollection(String key, Collection collection) throws DataException {
        return readCollectionInto(key, collection, ValueTypes.STRING);
    }

    @Override
    public Collection getList(String key, Collection list) throws DataException {
        return readCollectionInto(key, list, ValueTypes.OBJECT);
    }

    @Override
    public Collection getSet(String key, Collection set) throws DataException {
        return readCollectionInto(key, set, ValueTypes.REFERENCE);
    }

    /** Replaces the contents of the given collection with the values read for the key; on validation failure it is left unchanged. */
    private Collection readCollectionInto(String key, Collection toReset, ObjectFilter type) throws DataException {
        // Checked before reading, so a null target is reported even when the key would fail
        // validation.
        if (toReset == null)
            throw new DataException("Collection for key '" + key + "' must not be null.");
        Collection accepted;
        try {
            accepted = readCollection(key, type);
        } catch (ValidationException e) {
            // On a validation failure the target is returned untouched and keeps its previous
            // elements.
            return toReset;
        }
        // Cleared before copying, so a list holding [x] with a null read ends up [] rather than
        // keeping x.
        toReset.clear();
        if (accepted != null) {
            try {
                // addAll may reject elements. That failure surfaces as a DataException after the
                // clear, so the target may be left empty or partly filled.
                toReset.addAll(accepted);
            } catch (Exception e) {
                throw new DataException("Invalid type found for '" + key + "'.");
            }
        }
        return toReset;
    }
}
