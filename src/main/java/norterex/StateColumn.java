/*
 * Text column that shows and sorts an item detail's combined state. It merges the index-state text
 * and order from IndexStateColumn with the working-tree text and order from WorkingTreeColumn.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class StateColumn extends TextColumn {
  /**
   * Generate a string describing the specified detail's change state.
   */
  @Nullable
  public static String describe(@NotNull ItemDetail itemDetail) {
    IndexStatusType key = itemDetail.getKey();
    final FileStatusType fileStatus = itemDetail.getFileStatusType();

    RefKey src = itemDetail.getSource();
    // A non-null source marks a rename and returns before the index key is used. The one exception
    // is a shallow source with MISSING status and a null key, which gets the "(missing)" suffix.
    if (src != null) {
      // rename source or target representation state
      if (src.isShallow()) {
        // rename source
        if (fileStatus == FileStatusType.MISSING && key == null) {
          return "Rename source (missing)";
        }
        return "Rename source";
      }

      // rename target state
      if (fileStatus == FileStatusType.UNTRACKED) {
        return "Renamed (untracked)";
      }
      if (fileStatus == FileStatusType.MODIFIED || fileStatus == FileStatusType.MODIFIED_TREE) {
        return "Renamed (modified)";
      }
      return "Renamed";
    }

    SubmoduleStatusType submoduleState = itemDetail.getDetail();
    // Conflicted and removed entries show only the index text, whatever the working tree state is.
    if (key == IndexStatusType.CONFLICTED ||
            key == IndexStatusType.REMOVED) {
      return IndexStateColumn.describeState(itemDetail);
    }

    // Working-tree text is added unless the status is SKIPPED or STAGED or the submodule detail is
    // NONE. For example, an ADDED entry with MODIFIED status and another detail gives the index
    // text, a space, then WorkingTreeColumn's text.
    if (key == IndexStatusType.ADDED) {
      // newly added
      if (fileStatus == FileStatusType.SKIPPED || fileStatus == FileStatusType.STAGED ||
              submoduleState == SubmoduleStatusType.NONE) {
        return IndexStateColumn.describeState(itemDetail);
      }
      return IndexStateColumn.describeState(itemDetail) + " " + WorkingTreeColumn.describe(itemDetail);
    }
    else if (key == IndexStatusType.MODIFIED) {
      // staged modification
      if (fileStatus == FileStatusType.SKIPPED || fileStatus == FileStatusType.STAGED ||
              submoduleState == SubmoduleStatusType.NONE) {
        return "Staged";
      }
      // MODIFIED_TREE gets a fixed label instead of WorkingTreeColumn's longer description.
      if (fileStatus == FileStatusType.MODIFIED_TREE) {
        return "Staged, WT as HEAD";
      }
      return "Staged " + WorkingTreeColumn.describe(itemDetail);
    }
    else if ((key == null || key == IndexStatusType.UNCHANGED) && submoduleState == SubmoduleStatusType.NONE) {
      // unchanged or never staged
      return IndexStatusType.UNCHANGED.toString();
    }
    // Reached for any other key, and for a null or UNCHANGED key whose submodule detail is not
    // NONE.
    return WorkingTreeColumn.describe(itemDetail);
  }

  /**
   * Compare the specified components.
   */
  public static int compare(@NotNull ItemDetail al, @NotNull ItemDetail ar, boolean ascending) {
    int cmp;

    // unresolved conflict sort at the top
    IndexStatusType l = al.getKey();
    IndexStatusType r = ar.getKey();
    // The conflict test does not use the ascending flag, so conflicted entries keep the same place
    // in both sort directions.
    cmp = Comparisons.compareBooleans(l == IndexStatusType.CONFLICTED, r == IndexStatusType.CONFLICTED);
    if (cmp == 0) {
      // Ties are broken by working-tree order first and then by index state, and both of these
      // steps respect the ascending flag.
      cmp = WorkingTreeColumn.compare(al, ar, ascending);
      if (cmp == 0) {
        cmp = IndexStateColumn.compareStates(al, ar, ascending);
      }
    }
    return cmp;
  }

  public StateColumn() {
    super("State");
  }

  @Nullable
  public String computeText(@NotNull Object value) {
    // The value must be an ItemDetail; any other type throws ClassCastException.
    return describe((ItemDetail)value);
  }

  public int compareWithOrder(@NotNull Object lv, @NotNull Object rv, boolean ascending) {
    return compare((ItemDetail)lv, (ItemDetail)rv, ascending);
  }
}
