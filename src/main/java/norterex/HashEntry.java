/*
 * A chain node for StrategyHashMap. It stores the key in masked form, with NULL_KEY in place of
 * null, and caches the mixed hash so that lookups and resizes never rehash. getKey unmasks the
 * key, so callers see null again.
 */
package norterex;

import java.util.Map;

import org.jetbrains.annotations.Nullable;

class HashEntry implements Map.Entry {
  final int hash;
  final Object key;
  Object value;
  HashEntry next;

  HashEntry(int hash, Object key, Object value, HashEntry next) {
    this.hash = hash;
    this.key = key;
    this.value = value;
    this.next = next;
  }

  @Override
  @Nullable
  public Object getKey() {
    return StrategyHashMap.unmaskNull(key);
  }

  @Override
  public Object getValue() {
    return value;
  }

  @Override
  public Object setValue(Object e) {
    Object oldValue = value;
    value = e;
    return oldValue;
  }

  @Override
  public String toString() {
    return getKey() + "=" + value;
  }
}
