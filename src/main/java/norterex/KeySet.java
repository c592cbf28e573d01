/*
 * A live key view of a StrategyHashMap. Size, lookups, removals and clear go straight to the map,
 * and iteration uses KeyIterator.
 */
package norterex;

import java.util.AbstractSet;
import java.util.Iterator;

class KeySet extends AbstractSet {
  final StrategyHashMap map;

  KeySet(StrategyHashMap map) {
    this.map = map;
  }

  public Iterator iterator() {
    return new KeyIterator(map);
  }

  public int size() {
    return map.size;
  }

  public boolean contains(Object k) {
    return map.containsKey(k);
  }

  public boolean remove(Object k) {
    return map.removeEntry(k) != null;
  }

  public void clear() {
    map.clear();
  }
}
