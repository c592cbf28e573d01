package norterex;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * A map using UnixPath objects as keys.
 */
public class PathKeyedMap {

// -Members ----------------------------------------------------------------------------------------------------------

    private final PathMapper keyMapper;
    /**
     * Keys are whatever the mapper returns, so with case folding two paths that differ only in
     * case share one entry.
     */
    private final Map valuesByKey = new HashMap();

// -Construction -----------------------------------------------------------------------------------------------------

    public PathKeyedMap(final boolean foldKeyCase) {
        keyMapper = PathMapper.of(foldKeyCase);
    }

// -Access -----------------------------------------------------------------------------------------------------------

    /**
     * Returns the mapped keys of this map.
     */
    public Set keys() {
        // Returns the mapped keys, possibly lower-cased, not the paths that were passed in;
        // changes to the map show through this live view.
        return valuesByKey.keySet();
    }

    /**
     * Returns the associated value for the specified path. param path the path to get the value for return the
     * associated value or null
     */
    public Object getValue(final UnixPath path) {
        final Object key = keyMapper.map(path);
        return valuesByKey.get(key);
    }

    /**
     * Returns all values of the map. return a collection of values stored for this map
     */
    public Collection allValues() {
        return valuesByKey.values();
    }

    /**
     * Associates a value with a path.
     *
     * @param path  the path to associate the new value for
     * @param value the value to be associated
     */
    public void putValue(final UnixPath path, final Object value) {
        final Object key = keyMapper.map(path);
        // A path that maps to an existing key replaces its value; with folding, "/A" overwrites
        // "/a".
        valuesByKey.put(key, value);
    }

    /**
     * Returns whether a value is associated to the given path.
     */
    public boolean containsPath(final UnixPath originalPath) {
        final Object key = keyMapper.map(originalPath);
        return valuesByKey.containsKey(key);
    }

    /**
     * Returns whether this collection is empty.
     */
    public boolean isEmpty() {
        return valuesByKey.isEmpty();
    }
}
