/*
 * Read side of keyed value storage. Each getter takes a key and a default value, and the boxed
 * overloads allow null for both the default and the result. Every getter may throw DataException.
 * Through ExternalSource, the reader also resolves named external objects.
 */
package norterex;

import java.util.Collection;

import org.jetbrains.annotations.Nullable;

public interface ValueReader extends ExternalSource {

    @Nullable
    Boolean getBoolean(String key, @Nullable Boolean defaultValue) throws DataException;

    /**
     * The primitive overloads cannot return null, unlike the boxed forms.
     */
    boolean getBoolean(String key, boolean defaultValue) throws DataException;

    double getDouble(String key, double defaultValue) throws DataException;

    @Nullable
    Integer getInteger(String key, @Nullable Integer defaultValue) throws DataException;

    int getInt(String key, int defaultValue) throws DataException;

    /**
     * Overload choice follows the argument: a literal such as 5L picks the primitive getLong
     * below, while null or a Long variable picks this one.
     */
    @Nullable
    Long getLong(String key, @Nullable Long defaultValue) throws DataException;

    long getLong(String key, long defaultValue) throws DataException;

    @Nullable
    String getString(String key, @Nullable String defaultValue) throws DataException;

    @Nullable
    Persistable getPersistable(String key, @Nullable Persistable defaultValue) throws DataException;

    @Nullable
    Persistable getNullablePersistable(String key, @Nullable Persistable defaultValue) throws DataException;

    /**
     * getCollection, getList and getSet all declare the plain Collection type as their result.
     */
    Collection getCollection(String key, Collection defaultValue) throws DataException;

    Collection getList(String key, Collection defaultValue) throws DataException;

    Collection getSet(String key, Collection defaultValue) throws DataException;
}
