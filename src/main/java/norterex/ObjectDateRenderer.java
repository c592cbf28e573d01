/*
 * Renderer base that pulls a Date from each row through toDate, then formats it or compares rows
 * by it.
 */
package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ObjectDateRenderer extends DateRenderer
{
  protected ObjectDateRenderer(@NotNull DateFormatter formatter)
  {
    super(formatter);
  }

  protected abstract @Nullable Date toDate(@NotNull Object o);

  public @Nullable String formatItem(@NotNull Object o)
  {
    final Date date = toDate(o);
    if (date == null)
    {
      // A row with no date gets no text.
      return null;
    }

    return format(date);
  }

  public final int compareWithOrder(@NotNull Object a, @NotNull Object b, boolean ascending)
  {
    final Date da = toDate(a);
    final Date db = toDate(b);
    if (da == null || db == null)
    {
      // A missing date is ordered by compareNulls alone, whatever ascending says.
      return Comparisons.compareNulls(da, db);
    }

    long ta = da.getTime();
    long tb = db.getTime();
    // Compares epoch milliseconds, and the ordered result is negated.
    return -Comparisons.applyOrder(Comparisons.compareLongs(ta, tb), ascending);
  }
}
