/*
 * Base for StrategyHashMap iterators. It walks the table from the last bucket down to 0, following
 * each chain before moving on to the next non-empty bucket. next is always looked up one entry
 * ahead. modCount is checked against the count captured at construction, so changes made outside
 * the iterator throw ConcurrentModificationException.
 */
package norterex;

import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.NoSuchElementException;

abstract class HashIterator implements Iterator {
  private HashEntry next;
  private int index;
  private HashEntry lastReturned;
  private int expectedModCount;
  final StrategyHashMap map;

  HashIterator(StrategyHashMap map) {
    this.map = map;
    expectedModCount = map.modCount;

    HashEntry[] t = map.table;
    int i = t.length;
    HashEntry n = null;

    if (map.size != 0) {
      while (i > 0 && (n = t[--i]) == null)
        ;
    }
    next = n;
    index = i;
  }

  @Override
  public boolean hasNext() {
    return next != null;
  }

  protected HashEntry nextEntry() {
    if (map.modCount != expectedModCount) throw new ConcurrentModificationException();

    HashEntry e = next;
    if (e == null) throw new NoSuchElementException();

    HashEntry n = e.next;
    HashEntry[] t = map.table;

    int i = index;
    while (n == null && i > 0) {
      n = t[--i];
    }
    index = i;
    next = n;
    return lastReturned = e;
  }

  @Override
  public void remove() {
    if (lastReturned == null) {
      throw new IllegalStateException();
    }
    if (map.modCount != expectedModCount) throw new ConcurrentModificationException();

    // lastReturned is cleared so that a second remove without next throws. expectedModCount is
    // then refreshed so that the iterator's own removal does not fail the next call.
    Object k = lastReturned.key;
    lastReturned = null;
    map.removeEntry(k);
    expectedModCount = map.modCount;
  }
}
