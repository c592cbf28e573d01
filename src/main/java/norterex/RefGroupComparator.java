package norterex;

import java.util.Comparator;

/**
 * Orders groups by ascending priority, so HEAD (0) sorts before Closed Heads (5).
 */
class RefGroupComparator implements Comparator {
  final RefGrouping owner;

  RefGroupComparator(RefGrouping owner) {
    this.owner = owner;
  }

  public int compareGroups(RefGroup first, RefGroup second) {
    return Comparisons.compareInts(first.getPriority(), second.getPriority());
  }

  @Override
  public int compare(Object o1, Object o2) {
    return this.compareGroups((RefGroup) o1, (RefGroup) o2);
  }
}
