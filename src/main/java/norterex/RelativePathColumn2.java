/*
 * A name column titled "Relative Path" whose text and sort order also use the item's directory.
 * The StateFilter given at construction writes the directory part ahead of the name and supplies
 * each item's relative path for sorting. The name part still comes from the inherited formatName.
 * Icon and lock painting are inherited unchanged from NameColumn3.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class RelativePathColumn2
  extends NameColumn3
{
  /**
   * Source of each item's directory text and relative path; set once in the constructor.
   */
  private final StateFilter pathKey;

  public RelativePathColumn2(@NotNull StateFilter relativePathKey, @NotNull DateFormats2 formats)
  {
    super("Relative Path", formats);
    if (relativePathKey == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "0" }));
    }
    if (formats == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "1" }));
    }

    pathKey = relativePathKey;
  }

  /**
   * The directory is written first and the formatted name after it, so the cell reads path then
   * name. Both go to the same writer.
   */
  protected void appendRelativeTooltip(@NotNull ProjectFlagged flagged, @NotNull TextAttributes writer)
  {
    if (flagged == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "0" }));
    }
    if (writer == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "1" }));
    }
    pathKey.writeDirectory(flagged, writer);
    writer.setLinkData(formatName(flagged));
  }

  /**
   * Sorts by relative path first, with missing paths placed by Comparisons.compareNullable. Ties,
   * such as two files in the same directory, fall to a natural comparison of their formatted
   * names. The direction flag is applied once, to the combined result, so both keys reverse
   * together.
   */
  public int compareRelativePaths(@NotNull ProjectFlagged flagged1, @NotNull ProjectFlagged flagged2, boolean relative)
  {
    if (flagged1 == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "0" }));
    }
    if (flagged2 == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "1" }));
    }
    int rawObject = Comparisons.compareNullable(pathKey.getRelativePath(flagged1), pathKey.getRelativePath(flagged2));
    if (rawObject == 0) {
      rawObject = Comparisons.compareNaturally(formatName(flagged1), formatName(flagged2));
    }
    return Comparisons.applyOrder(rawObject, relative);
  }

  @Override
  protected void addText(@NotNull Object point, @NotNull TextAttributes writer)
  {
    if (point == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "0" }));
    }
    if (writer == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "1" }));
    }

    appendRelativeTooltip(((ProjectFlagged)point), writer);
  }

  /**
   * Replaces the inherited ordering with the path-then-name ordering; rows must be ProjectFlagged.
   */
  @Override
  public int compareWithOrder(@NotNull Object obj1, @NotNull Object obj2, boolean dec)
  {
    if (obj1 == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "0" }));
    }
    if (obj2 == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "1" }));
    }

    return compareRelativePaths(((ProjectFlagged)obj1), ((ProjectFlagged)obj2), dec);
  }
}
