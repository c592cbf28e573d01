/*
 * Text column whose sort order always comes from compareTexts on the two items and the direction.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public abstract class TextOrderedColumn extends TextColumn
{
  protected TextOrderedColumn(String name)
  {
    super(name);
  }

  @Override
  public final int compareWithOrder(@NotNull Object item1, @NotNull Object item2, boolean ascending)
  {
    return compareTexts(item1, item2, ascending);
  }
}
