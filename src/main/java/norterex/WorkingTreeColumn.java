package norterex;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Table column for the working tree state of an item, with a sort order shared by file and
 * submodule states.
 */
public final class WorkingTreeColumn extends TextColumn {
  // log for working tree components
  private static final Logger2 log = LoggerFactory.getLogger("norterex.file.table");

  private static final Map afIndex = new HashMap();
  private static final Map adIndex = new HashMap();

  static {
    // File and submodule states draw from one counter, so both maps form a single sort order;
    // moving a put changes the order of every later state. For example MODIFIED submodules get 0,
    // NONE files 2 and ADDED submodules 1.
    int i = 0;
    // submodule states
    adIndex.put(SubmoduleStatusType.MODIFIED, i++);
    adIndex.put(SubmoduleStatusType.ADDED, i++);
    // file states
    afIndex.put(FileStatusType.NONE, i++);
    afIndex.put(FileStatusType.MISSING, i++);
    afIndex.put(FileStatusType.UNTRACKED, i++);
    // submodule states
    adIndex.put(SubmoduleStatusType.DELETED, i++);
    // more file states
    afIndex.put(FileStatusType.MODIFIED, i++);
    afIndex.put(FileStatusType.MODIFIED_TREE, i++);
    // more submodule states
    adIndex.put(SubmoduleStatusType.IGNORED, i++);
    adIndex.put(SubmoduleStatusType.UNVERSIONED, i++);
    // more file states
    afIndex.put(FileStatusType.CONFLICT, i++);
    afIndex.put(FileStatusType.DELETED, i++);
    afIndex.put(FileStatusType.SKIPPED, i++);
    afIndex.put(FileStatusType.UNMERGED, i++);
    // remaining states
    adIndex.put(SubmoduleStatusType.NONE, i++);
    adIndex.put(SubmoduleStatusType.CONFLICT, i++);
    adIndex.put(SubmoduleStatusType.MERGE, i++);
    adIndex.put(SubmoduleStatusType.UNCHANGED, i++);
    adIndex.put(SubmoduleStatusType.MISSING, i++);
    adIndex.put(SubmoduleStatusType.UNTRACKED, i++);
    afIndex.put(FileStatusType.ADDED, i++);
    adIndex.put(SubmoduleStatusType.SKIPPED, i++);
    afIndex.put(FileStatusType.UNVERSIONED, i++);
    afIndex.put(FileStatusType.IGNORED, i++);
    // States the order above leaves out (such as UNCHANGED, STAGED, ASSUME_UNCHANGED, REMOVED and
    // FAILED, which the scanner gives) follow it in the order of their types.
    for (FileStatusType state : FileStatusType.values()) {
      afIndex.putIfAbsent(state, i++);
    }
    for (SubmoduleStatusType state : SubmoduleStatusType.values()) {
      adIndex.putIfAbsent(state, i++);
    }
    // ensure we didn't miss a state
    if (Debug.isDebugMenuEnabled()) {
      // Every state must have an index, since compare unboxes the map value and a missing entry
      // throws a NullPointerException.
      for (FileStatusType state : FileStatusType.ALL) {
        Assertions.check(afIndex.get(state) != null);
      }
      for (SubmoduleStatusType state : (Set<SubmoduleStatusType>) SubmoduleStatusType.ALL) {
        Assertions.check(adIndex.get(state) != null);
      }
    }
  }


  /**
   * Generate a string describing the specified detail's working tree state.
   */
  public static String describe(@NotNull ItemDetail v) {
    StatusFlags s = v.getKind();
    // Without file flags the item is a submodule, and its detail must be non-null.
    if (s == null) {
      // maybe submodule status
      SubmoduleStatusType det = Assertions.checkNotNull(v.getDetail());
      return det == SubmoduleStatusType.NONE ? FileStatusType.SKIPPED.toString() : det.toString();
    }
    FileStatusType status = s.getType();
    if (status != FileStatusType.MODIFIED_TREE && status != FileStatusType.MODIFIED) {
      // just report state
      return status.toString();
    }
    boolean fileMode = s.isFileModeModified();
    boolean content = s.isContentModified();
    // Plain content changes need no detail in parentheses.
    if (content && !fileMode) {
      // just modified
      return status.toString();
    }
    boolean eol = s.isEolModified();
    StringBuilder buf = new StringBuilder();
    buf.append(status.toString()).append(" (");
    // With content set, fileMode is also set here, since content without file mode already
    // returned above.
    if (content || fileMode || eol) {
      if (content) {
        buf.append("Content and File Mode");
      }
      else if (eol) {
        buf.append("EOLs");

        if (fileMode) {
          buf.append(" and File Mode");
        }
        else {
          buf.append(" only");
        }
      }
      else {
        buf.append("File Mode");
      }
    }
    else {
      // Only reached when none of the three flags is set for a modified state.
      buf.append("EOLs only, not stageable");
    }
    buf.append(')');

    return buf.toString();
  }

  /**
   * Compare the specified components.
   */
  public static int compare(@NotNull ItemDetail al, @NotNull ItemDetail ar, boolean ascending) {
    // look at calculated states
    StatusFlags l = al.getKind();
    StatusFlags r = ar.getKind();

    // the details
    SubmoduleStatusType dl = al.getDetail();
    SubmoduleStatusType dr = ar.getDetail();

    FileStatusType sl = l != null ? l.getType() : null;
    FileStatusType sr = r != null ? r.getType() : null;
    // Items without file flags are ranked by submodule detail; a null detail is not in adIndex and
    // fails on unboxing.
    int il = sl != null ? ((Integer)afIndex.get(sl)).intValue() : ((Integer)adIndex.get(dl)).intValue();
    int ir = sr != null ? ((Integer)afIndex.get(sr)).intValue() : ((Integer)adIndex.get(dr)).intValue();
    int cmp = Comparisons.compareInts(il, ir);
    // Only two modified file states with equal index are refined by the kind of change.
    if (cmp == 0 && l != null && r != null &&
            (sl == FileStatusType.MODIFIED_TREE || sl == FileStatusType.MODIFIED) &&
            (sr == FileStatusType.MODIFIED_TREE || sr == FileStatusType.MODIFIED)) {
      // both modified, further examine
      il = rank(l);
      ir = rank(r);
      cmp = Comparisons.compareInts(il, ir);
    }

    // Reverses the result for descending order.
    return Comparisons.applyOrder(cmp, ascending);
  }


  public WorkingTreeColumn() {
    super("Working Tree State");
  }

  @Nullable
  public String computeText(@NotNull Object value) {
    return describe((ItemDetail)value);
  }

  public int compareWithOrder(@NotNull Object lv, @NotNull Object rv, boolean ascending) {
    return compare((ItemDetail)lv, (ItemDetail)rv, ascending);
  }

  /*
   * Assign a rank by the kind of modification.
   *
   * @param status the status view to inspect
   * @return the respective rank
   */
  private static int rank(StatusFlags status) {
    // Lower rank sorts first: 0 content only, 1 content and file mode, 2 EOLs and file mode, 3
    // EOLs only, 4 none of these.
    int il;
    boolean fileMode = status.isFileModeModified();
    boolean content = status.isContentModified();
    if (content && !fileMode) {
      // content modifications
      il = 0;
    }
    else if (content) {
      il = 1;
    }
    else if (status.isEolModified()) {
      // eol changes, with or without file mode
      il = fileMode ? 2 : 3;
    }
    else {
      // neither content nor eol changes
      il = 4;
    }
    return il;
  }
}
