package norterex;

import java.util.AbstractCollection;
import java.util.Iterator;

/**
 * Live view of the map's values; removal through the iterator and clear write through to the map.
 */
class ValueCollection extends AbstractCollection {
  final StrategyHashMap map;

  ValueCollection(StrategyHashMap map) {
    this.map = map;
  }

  public Iterator iterator() {
    return new ValueIterator(map);
  }

  public int size() {
    return map.size;
  }

  public boolean contains(Object o) {
    return map.containsValue(o);
  }

  public void clear() {
    map.clear();
  }
}
