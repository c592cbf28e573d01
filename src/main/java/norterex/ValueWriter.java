/*
 * Write side that matches ValueReader: the put methods store values under keys, and the boxed
 * overloads accept null. Only the persistable and collection writers declare DataException; the
 * primitive and string writers do not.
 */
package norterex;

import java.util.Collection;

import org.jetbrains.annotations.Nullable;

public interface ValueWriter extends ExternalSource {

    void putBoolean(String key, @Nullable Boolean value);

    /**
     * putBoolean(key, null) resolves to the boxed overload above, and a boolean literal resolves
     * to this one.
     */
    void putBoolean(String key, boolean value);

    void putDouble(String key, @Nullable Double value);

    void putDouble(String key, double value);

    void putInteger(String key, @Nullable Integer value);

    void putInt(String key, int value);
    
    void putLong(String key, @Nullable Long value);

    void putLong(String key, long value);
    
    void putString(String key, @Nullable String value);

    void putPersistable(String key, @Nullable Persistable value) throws DataException;

    void putNullablePersistable(String key, @Nullable Persistable value) throws DataException;

    void putCollection(String key, @Nullable Collection value) throws DataException;

    void putList(String key, @Nullable Collection value) throws DataException;

    void putSet(String key, @Nullable Collection value) throws DataException;
}
