/*
 * Renders and sorts conflict regions by their path. The text shows the parent folder in a light
 * auxiliary color, followed by the file name as link data. The icon reflects the change kind, and
 * sorting uses the parent-first path comparator.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Column showing the file of a {@link ConflictRegion} item.
 */
public class FileChangeColumn extends AbstractColumn {

  public static void writeFileName(@NotNull UnixPath path, @NotNull TextAttributes attributes) {
    UnixPath parent = path.getParent();
    // A parent that is null or the root adds no prefix, so a top-level file shows only its name.
    if (parent != null && !parent.isRoot()) {
      attributes.appendColored(parent.withoutLeadingSlash() + "/", new ColorSpec("table.auxiliary.foregroundLight"));
    }
    attributes.setLinkData(path.getName());
  }

  public FileChangeColumn() {
    //noinspection SSBasedInspection
    super("File");
  }

  protected void writeValue(@NotNull ConflictRegion change, @NotNull TextAttributes attributes) {
    writeFileName(change.getRefName(), attributes);
  }

  @Nullable
  public Drawable getIcon(@NotNull ConflictRegion change) {
    // The source kind picks one of four icons. The checks run in order: addition, removal, rename,
    // then modification as the remaining case.
    CommitChangeKind gType = change.getSource();
    if (gType == CommitChangeKind.ADDITION) {
      return ChangeIcons.ADDITION.get();
    }
    if (gType == CommitChangeKind.REMOVAL) {
      return ChangeIcons.REMOVAL.get();
    }
    if (gType == CommitChangeKind.RENAME) {
      return ChangeIcons.RENAME.get();
    }
    // Any kind other than the three handled above must be a modification, or this assertion fails.
    Assertions.check(gType == CommitChangeKind.MODIFICATION);
    return ChangeIcons.MODIFICATION.get();
  }

  public int compareItems(@NotNull ConflictRegion change1, @NotNull ConflictRegion change2, boolean reverse) {
    // The sort key is the region's ref-name path. applyOrder applies the reverse flag to the
    // parent-first comparison result rather than swapping the arguments.
    return Comparisons.applyOrder(PathComparator.PARENT_FIRST.compareKeys(change1.getRefName(), change2.getRefName()), reverse);
  }

  @Override
  @Nullable
  public Drawable isValid(@NotNull Object value) {
    // Despite the method name, this supplies the row icon by casting to ConflictRegion and calling
    // getIcon.
    return getIcon((ConflictRegion) value);
  }

  @Override
  protected void addText(@NotNull Object value, @NotNull TextAttributes attributes) {
    writeValue((ConflictRegion) value, attributes);
  }

  @Override
  public int compareWithOrder(@NotNull Object o1, @NotNull Object o2, boolean reverse) {
    return compareItems((ConflictRegion) o1, (ConflictRegion) o2, reverse);
  }
}
