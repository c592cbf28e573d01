package norterex;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A map that is one-to-one in both directions, so an entry can also be found and removed by its
 * value. Keys and values must not be null. Not thread-safe.
 */
public final class BidiMap<K, V> {

	private final Map<K, V> byKey = new HashMap<>();
	private final Map<V, K> byValue = new HashMap<>();

	/**
	 * Maps the key to the value, replacing any entry of the same key or the same value.
	 */
	public void put(@NotNull K key, @NotNull V value) {
		final V oldValue = byKey.remove(key);
		if (oldValue != null) {
			byValue.remove(oldValue);
		}
		final K oldKey = byValue.remove(value);
		if (oldKey != null) {
			byKey.remove(oldKey);
		}
		byKey.put(key, value);
		byValue.put(value, key);
	}

	@Nullable
	public V get(@NotNull K key) {
		return byKey.get(key);
	}

	public boolean containsKey(@NotNull K key) {
		return byKey.containsKey(key);
	}

	public boolean containsValue(@NotNull V value) {
		return byValue.containsKey(value);
	}

	/**
	 * Removes the entry of the value.
	 *
	 * @return the entry's key, or null if there was none
	 */
	@Nullable
	public K removeValue(@NotNull V value) {
		final K key = byValue.remove(value);
		if (key != null) {
			byKey.remove(key);
		}
		return key;
	}
}
