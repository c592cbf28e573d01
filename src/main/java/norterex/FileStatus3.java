/*
 * Defines eight fixed display statuses, each with a label and three icons read from one column of
 * the shared tile sheet when the class is initialised. fromState turns a FileStatus6 and a numeric
 * sign into one of these statuses, and getIcon picks the icon for a drawing mode.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class FileStatus3 {
  public static final FileStatus3 CONFLICT = new FileStatus3("conflict", ColumnIds.columnIdA);
  public static final FileStatus3 NORMAL = new FileStatus3("normal", ColumnIds.columnIdB);
  public static final FileStatus3 MODIFIED = new FileStatus3("modified", ColumnIds.columnIdC);
  public static final FileStatus3 IGNORED = new FileStatus3("ignored", ColumnIds.columnIdD);
  public static final FileStatus3 MERGE = new FileStatus3("merge", ColumnIds.columnIdE);
  public static final FileStatus3 MISSING = new FileStatus3("missing", ColumnIds.columnIdF);
  public static final FileStatus3 SKIPPED = new FileStatus3("skipped", ColumnIds.columnIdG);
  public static final FileStatus3 UNVERSIONED = new FileStatus3("unversioned", ColumnIds.columnIdH);

  /**
   * TRACKED maps to NORMAL only when sign is 0; any other sign, such as 1 or -1, gives MODIFIED.
   * CONFLICT and MERGE are never returned here, and any state not listed, null included, throws
   * RegistrationException.
   */
  public static FileStatus3 fromState(FileStatus6 state, int sign) {
    if (state == FileStatus6.TRACKED) {
      return sign == 0 ? NORMAL : MODIFIED;
    }
    if (state == FileStatus6.UNTRACKED) {
      return UNVERSIONED;
    }
    if (state == FileStatus6.MISSING) {
      return MISSING;
    }
    if (state == FileStatus6.IGNORED) {
      return IGNORED;
    }
    if (state == FileStatus6.SKIPPED) {
      return SKIPPED;
    }
    throw new RegistrationException("unsupported state " + state);
  }


  private final String label;
  private final Drawable iconNormal;
  private final Drawable iconAlt;
  private final Drawable iconSelected;

  /**
   * Row 0 holds the normal icon, row 1 the alternate and row 2 the selected one; the column is the
   * ColumnIds value passed in.
   */
  private FileStatus3(String label, int item) {
    this.label = label;
    TileSheet icons = Icons.getTileSheet();
    iconNormal = icons.getTile(0, item);
    iconAlt = icons.getTile(1, item);
    iconSelected = icons.getTile(2, item);
  }

  @Override
  public String toString() {
    return label;
  }

  @NotNull
  public Drawable getIcon(boolean alternate, boolean selected) {
    // Selection wins over the alternate flag; a tile that was null when loaded throws
    // IllegalStateException instead of being returned.
    if (selected) {
      Drawable drawable = iconSelected;
      if (drawable == null) {
        throw new IllegalStateException(String.format("@NotNull method must not return null"));
      }
      return drawable;
    }
    Drawable drawable = alternate ? iconAlt : iconNormal;
    if (drawable == null) {
      throw new IllegalStateException(String.format("@NotNull method must not return null"));
    }
    return drawable;
  }
}
