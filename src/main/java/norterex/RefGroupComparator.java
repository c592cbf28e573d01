/*
 * Orders category groups by the int each one reports from count, using Comparisons.compareInts;
 * compare only casts both arguments to CategoryNode.
 */
package norterex;

import java.util.Comparator;

class RefGroupComparator implements Comparator {
  final RefGrouping owner;

  RefGroupComparator(RefGrouping owner) {
    this.owner = owner;
  }

  public int compareGroups(CategoryNode first, CategoryNode second) {
    return Comparisons.compareInts(first.count(), second.count());
  }

  @Override
  public int compare(Object o1, Object o2) {
    return this.compareGroups((CategoryNode) o1, (CategoryNode) o2);
  }
}
