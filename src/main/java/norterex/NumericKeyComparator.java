package norterex;

import java.util.Comparator;

/**
 * Compare two objects by their long key field values
 */
public abstract class NumericKeyComparator implements Comparator {
  /**
   * Objects are ordered only by this key, as compared by Comparisons.compareLongs.
   */
  protected abstract long key(final Object obj);

  protected NumericKeyComparator() {
  }

  @Override
  public int compare(final Object obj1, final Object obj2) {
    return Comparisons.compareLongs(key(obj1), key(obj2));
  }
}
