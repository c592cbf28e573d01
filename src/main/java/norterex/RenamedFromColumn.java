/*
 * Text column titled "Renamed From". For a renamed item it shows the source file name with the
 * rename record's depth as a percentage, and nothing for other items.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RenamedFromColumn
  extends TextOrderedColumn
{
  public RenamedFromColumn()
  {
    super("Renamed From");
  }

  /**
   * Returns null when the item has no rename source. Otherwise it returns the source file name and
   * the depth, e.g. name "old.txt" with depth 87 gives "old.txt (87%)".
   */
  @Nullable
  public String describeRename(@NotNull ProjectFlagged projectFlagged)
  {
    if (projectFlagged == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "0" }));
    }
    RefKey fromKey = projectFlagged.getSource();

    if (fromKey == null)
    {
      return null;
    }

    UnixPath fileRef = fromKey.getFrom();
    return fileRef.getName() + " (" + fromKey.getDepth() + "%)";
  }

  @Override
  @Nullable
  public String computeText(@NotNull Object obj)
  {
    if (obj == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "0" }));
    }
    return describeRename(((ProjectFlagged)obj));
  }
}
