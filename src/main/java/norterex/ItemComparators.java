/*
 * A stateless singleton comparator that orders log entries by date and leaves null handling to
 * Comparisons.compareNullable. Arguments that are not LogEntry2 raise ClassCastException at the
 * cast.
 */
package norterex;

import java.util.Comparator;

public final class ItemComparators
  implements Comparator
{
  public static final ItemComparators INSTANCE = new ItemComparators();

  private ItemComparators() {}

  public int compareDates(LogEntry2 first, LogEntry2 second) {
    return Comparisons.compareNullable(first.getDate(), second.getDate());
  }

  @Override
  public int compare(Object first, Object second) {
    return compareDates((LogEntry2)first, (LogEntry2)second);
  }
}
