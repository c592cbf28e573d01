package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * A map from each key to a set of values. A key is present once a value is put for it, or once
 * it is added on its own; asking for a key without values gives an empty set.
 */
public final class FileSet<K, V> {
    private final Map<K, Set<V>> map;

    private FileSet(@NotNull Map<K, Set<V>> map) {
        this.map = map;
    }

    /**
     * A multi-map without any order of its keys.
     */
    @NotNull
    public static <K, V> FileSet<K, V> create() {
        return new FileSet<>(new HashMap<>());
    }

    /**
     * A multi-map that keeps its keys, and the values of each key, in the order they were first
     * put.
     */
    @NotNull
    public static <K, V> FileSet<K, V> createOrdered() {
        return new FileSet<>(new LinkedHashMap<>());
    }

    /**
     * Adds the key without values, so that it is listed in {@link #keySet()} even if no value is
     * ever put for it; returns false if the key was there already.
     */
    public boolean add(K key) {
        if (map.containsKey(key)) {
            return false;
        }
        map.put(key, new LinkedHashSet<>());
        return true;
    }

    /**
     * Adds the value to the key's values; returns false if it was there already.
     */
    public boolean put(K key, V value) {
        return map.computeIfAbsent(key, k -> new LinkedHashSet<>()).add(value);
    }

    /**
     * Adds all the values to the key's values; an empty collection leaves the key out.
     */
    public void putAll(K key, @NotNull Collection<? extends V> values) {
        if (!values.isEmpty()) {
            map.computeIfAbsent(key, k -> new LinkedHashSet<>()).addAll(values);
        }
    }

    /**
     * The values of the key, read-only; empty if the key has none.
     */
    @NotNull
    public Set<V> get(K key) {
        Set<V> values = map.get(key);
        return values != null ? Collections.unmodifiableSet(values) : Collections.emptySet();
    }

    public boolean containsKey(K key) {
        return map.containsKey(key);
    }

    /**
     * Removes one value of the key; returns false if the key did not have it.
     */
    public boolean remove(K key, V value) {
        Set<V> values = map.get(key);
        if (values == null || !values.remove(value)) {
            return false;
        }
        if (values.isEmpty()) {
            map.remove(key);
        }
        return true;
    }

    /**
     * Removes the key with all its values and returns them.
     */
    @NotNull
    public Set<V> removeAll(K key) {
        Set<V> values = map.remove(key);
        return values != null ? values : Collections.emptySet();
    }

    /**
     * The keys that have values or were added, read-only.
     */
    @NotNull
    public Set<K> keySet() {
        return Collections.unmodifiableSet(map.keySet());
    }

    /**
     * The values of all keys, key by key; a value put for two keys is listed twice.
     */
    @NotNull
    public List<V> values() {
        List<V> values = new ArrayList<>();
        for (Set<V> keyValues : map.values()) {
            values.addAll(keyValues);
        }
        return values;
    }

    public boolean isEmpty() {
        return map.isEmpty();
    }

    public void clear() {
        map.clear();
    }

    /**
     * A copy of the content as a plain map; changing it does not change this multi-map.
     */
    @NotNull
    public Map<K, Set<V>> toMap() {
        Map<K, Set<V>> copy = map instanceof LinkedHashMap ? new LinkedHashMap<>() : new HashMap<>();
        for (Map.Entry<K, Set<V>> entry : map.entrySet()) {
            copy.put(entry.getKey(), new LinkedHashSet<>(entry.getValue()));
        }
        return copy;
    }

    @Override
    public String toString() {
        return map.toString();
    }
}
