/*
 * Orders shelf items by last-modified value, negating Comparisons.compareNullable to reverse its
 * order; the loader uses it to keep shelves sorted as they are inserted.
 */
package norterex;

import java.util.Comparator;

class ShelfComparator implements Comparator {
  final HgBranchLoader loader;

  ShelfComparator(HgBranchLoader loader) {
    this.loader = loader;
  }

  public int compareShelves(ShelfItem o1, ShelfItem o2) {
    return -Comparisons.compareNullable(o1.getShelf().getLastModified(), o2.getShelf().getLastModified());
  }

  @Override
  public int compare(Object o1, Object o2) {
    return this.compareShelves((ShelfItem) o1, (ShelfItem) o2);
  }
}
