/*
 * Text column whose rows map to a long. The text is its decimal form and sorting compares the
 * numbers, so 9 sorts before 10, unlike in text order.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class LongKeyColumn extends TextColumn
{
  protected LongKeyColumn(@NotNull String name)
  {
    super(name);
  }

  protected abstract long toLong(Object o);

  @Override
  public @Nullable String computeText(@NotNull Object o)
  {
    return String.valueOf(toLong(o));
  }

  @Override
  public final int compareWithOrder(@NotNull Object a, @NotNull Object b, boolean ascending)
  {
    // The direction is applied by Comparisons.applyOrder from ascending.
    return Comparisons.applyOrder(compareLongs(toLong(a), toLong(b)), ascending);
  }

  private int compareLongs(long x, long y)
  {
    return Comparisons.compareLongs(x, y);
  }

  @Override
  public final boolean isResizable()
  {
    return true;
  }
}
