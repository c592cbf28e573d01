/*
 * A Map whose key matching and hashing come from a HashStrategy, so one class serves both identity
 * maps and equals maps. Entries sit in singly linked chains in a power-of-two table. put, getEntry
 * and removeEntry each mask a null key, mix the strategy's hash and choose a bucket with indexFor.
 * HashIterator and KeySet read the package-private table, size and modCount directly. Each add,
 * removal or clear bumps modCount so that those iterators fail fast.
 */
package norterex;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class StrategyHashMap implements Map {
  /**
   * Stored in place of a null key, so the strategy is never asked to hash null.
   */
  private static final Object NULL_KEY = new Object();

  private final float loadFactor;

  /**
   * The next size value at which to resize (capacity * load factor).
   */
  private int threshold;

  private final HashStrategy strategy;
  private volatile Set keySetView;
  private volatile Collection valuesView;

  HashEntry[] table;
  int size;
  /**
   * Counts structural changes only; replacing the value of an existing key leaves it unchanged.
   */
  volatile int modCount;

  public static Map newIdentityMap() {
    return new StrategyHashMap(HashStrategy.IDENTITY_STRATEGY);
  }

  public static Map newEqualityMap() {
    return new StrategyHashMap(HashStrategy.EQUALS_STRATEGY);
  }

  public StrategyHashMap() {
    this(HashStrategy.EQUALS_STRATEGY);
  }

  public StrategyHashMap(@NotNull HashStrategy strategy) {
    this.strategy = strategy;
    loadFactor = 0.75f;
    // 16 * 0.75 = 12, so the thirteenth distinct key doubles the table to 32.
    threshold = 12;
    table = new HashEntry[16];
  }

  @Override
  @Nullable
  public Object put(Object key, Object value) {
    Object k = maskNull(key);
    int hash = hash(k, strategy);
    int i = indexFor(hash, table.length);

    for (HashEntry e = table[i]; e != null; e = e.next) {
      if (e.hash == hash && keysEqual(k, e.key)) {
        Object oldValue = e.value;
        e.value = value;
        return oldValue;
      }
    }

    modCount++;
    // New entries go at the head of the bucket's chain.
    table[i] = new HashEntry(hash, k, value, table[i]);
    size++;

    if (size > threshold) resize(2 * table.length);
    return null;
  }

  @Override
  public void putAll(Map m) {
    int size = m.size();
    if (size == 0) return;

    // Presizes once so that the puts below don't resize repeatedly. For 20 entries, targetCapacity
    // is (int)(20 / 0.75 + 1) = 27, the table doubles from 16 to 32, and the threshold becomes 24.
    if (size > threshold) {
      int targetCapacity = (int)(size / loadFactor + 1);
      if (targetCapacity > 1 << 30) targetCapacity = 1 << 30;

      int newCapacity = table.length;
      while (newCapacity < targetCapacity) {
        newCapacity <<= 1;
      }
      if (newCapacity > table.length) resize(newCapacity);
    }

    for (Iterator i = m.entrySet().iterator(); i.hasNext(); ) {
      Map.Entry e = (Map.Entry)i.next();
      put(e.getKey(), e.getValue());
    }
  }

  private void resize(int newCapacity) {
    // At 1 << 30 the table stops growing, and the threshold is raised so that put never tries to
    // resize again.
    if (table.length == 1 << 30) {
      threshold = Integer.MAX_VALUE;
      return;
    }

    HashEntry[] newTable = new HashEntry[newCapacity];
    transfer(table, newTable);
    table = newTable;
    threshold = (int)(newCapacity * loadFactor);
  }

  /**
   * Transfer all entries from src to dest tables
   */
  private static void transfer(HashEntry[] src, HashEntry[] dest) {
    int newCapacity = dest.length;
    // Each entry is rehashed and pushed onto the head of its new bucket, so order within a bucket
    // can reverse; source slots are nulled as they are emptied.
    for (int j = 0; j < src.length; j++) {
      HashEntry e = src[j];
      if (e != null) {
        src[j] = null;
        do {
          HashEntry next = e.next;
          int i = indexFor(e.hash, newCapacity);
          e.next = dest[i];
          dest[i] = e;
          e = next;
        }
        while (e != null);
      }
    }
  }

  @Nullable
  public Object remove(Object key) {
    HashEntry e = removeEntry(key);
    return (e != null) ? e.value : null;
  }

  @Nullable
  HashEntry removeEntry(Object key) {
    Object k = maskNull(key);
    int hash = hash(k, strategy);
    int i = indexFor(hash, table.length);
    HashEntry prev = table[i];
    HashEntry e = prev;

    while (e != null) {
      HashEntry next = e.next;
      if (e.hash == hash && keysEqual(k, e.key)) {
        modCount++;
        size--;
        // A match at the head of the chain moves the bucket to next; otherwise the predecessor is
        // relinked.
        if (prev == e) table[i] = next;
        else prev.next = next;
        return e;
      }
      prev = e;
      e = next;
    }

    return e;
  }

  /**
   * Empties the buckets but keeps the current table length.
   */
  public void clear() {
    modCount++;
    HashEntry[] tab = table;
    for (int i = 0; i < tab.length; i++)
      tab[i] = null;
    size = 0;
  }

  public int size() {
    return size;
  }

  public boolean isEmpty() {
    return size == 0;
  }

  @Override
  @Nullable
  public Object get(Object key) {
    HashEntry e = getEntry(key);
    return (e != null) ? e.value : null;
  }

  @Override
  public boolean containsKey(Object key) {
    return getEntry(key) != null;
  }

  @Override
  public boolean containsValue(Object value) {
    // Values are matched with equals, or with == null for a null value, never with the key
    // strategy.
    if (value != null) {
      HashEntry[] tab = table;
      int len = tab.length;
      for (int i = 0; i < len; i++)
        for (HashEntry e = tab[i]; e != null; e = e.next)
          if (value.equals(e.value)) return true;
    }
    else {
      HashEntry[] tab = table;
      int len = tab.length;
      for (int i = 0; i < len; i++)
        for (HashEntry e = tab[i]; e != null; e = e.next)
          if (e.value == null) return true;
    }
    return false;
  }

  @Override
  public Set keySet() {
    if (keySetView == null) keySetView = new KeySet(this);
    return keySetView;
  }

  @Override
  public Set entrySet() {
    throw new UnsupportedOperationException();
  }

  @Override
  public Collection values() {
    if (valuesView == null) valuesView = new ValueCollection(this);
    return valuesView;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append("{");
    boolean first = true;

    for (Iterator iterator = keySet().iterator(); iterator.hasNext(); ) {
      Object key = iterator.next();
      Object value = get(key);

      if (!first) builder.append(", ");
      // A map that holds itself prints "(this Map)" instead of recursing into its own toString.
      builder.append(key == this ? "(this Map)" : key);
      builder.append("=");
      builder.append(value == this ? "(this Map)" : value);

      first = false;
    }

    builder.append("}");
    return builder.toString();
  }

  @Nullable
  private HashEntry getEntry(Object key) {
    Object k = maskNull(key);
    int hash = hash(k, strategy);
    int i = indexFor(hash, table.length);
    HashEntry e = table[i];
    while (e != null) {
      if (e.hash == hash && keysEqual(k, e.key)) return e;
      e = e.next;
    }
    return null;
  }

  private boolean keysEqual(Object key1, Object key2) {
    return strategy.areEqual(key1, key2);
  }

  /**
   * Replaces a null key with the NULL_KEY marker.
   */
  private static Object maskNull(Object key) {
    return (key != null) ? key : NULL_KEY;
  }

  /**
   * Reverses maskNull.  Returns the object if it's not the special
   * NULL_KEY marker, and null otherwise.
   */
  @Nullable
  static Object unmaskNull(Object key) {
    return (key != NULL_KEY) ? key : null;
  }

  /**
   * Mixes the strategy's hash so that higher bits reach the low bits indexFor keeps. Entries store
   * this mixed value, so equal keys must give equal hashOf results to be found.
   */
  private static int hash(Object k, HashStrategy strategy) {
    int h = strategy.hashOf(k);

    h += ~(h << 9);
    h ^= (h >>> 14);
    h += (h << 4);
    h ^= (h >>> 10);
    return h;
  }

  /**
   * Returns index for hash code h.
   */
  private static int indexFor(int h, int tableLength) {
    // Valid because the length is a power of two: hash 37 in a table of 16 gives 37 & 15 = 5.
    return h & (tableLength - 1);
  }
}
