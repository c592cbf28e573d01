/*
 * Orders GraphRevision rows by their keys through KeyComparator3; the raw compare casts both
 * arguments, and each row's key must be non-null.
 */
package norterex;

import java.util.Comparator;

final class CommitDateComparator implements Comparator {

  public int compareDates(
      GraphRevision row1, GraphRevision row2) {

    TextSource2 r1 =
        Assertions.checkNotNull(row1.getKey());

    TextSource2 r2 =
        Assertions.checkNotNull(row2.getKey());

    return KeyComparator3.INSTANCE.compare(r1, r2);
  }

  @Override
  public int compare(Object o1, Object o2) {
    return compareDates((GraphRevision)o1, (GraphRevision)o2);
  }
}
