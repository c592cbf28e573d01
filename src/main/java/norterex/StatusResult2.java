/*
 * Holds a list of status rows and a summary of the index and working-tree types seen in them, and
 * derives new lists from old ones. of wraps a list as is; fromStatus converts filtered selection
 * items into rows; stagedOnly and filter each build a fresh result from an existing one. The
 * constructor fills the type summary once, so it reflects the rows given at creation.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

@SuppressWarnings("WeakerAccess")
public final class StatusResult2 extends FileList
{
  /**
   * Shared result with no rows and an empty type summary.
   */
  public static final StatusResult2 EMPTY = new StatusResult2(Collections.emptyList());

  private final StatusEntries statusTypes = new StatusEntries();

  public static StatusResult2 of(List statusEntries)
  {
    return new StatusResult2(statusEntries);
  }

  /**
   * Each rename key is copied into a new RefKey with the same four fields. Source starts true and
   * turns false only for a renamed item whose index type is ADDED under an inverted filter, the
   * same rule as StatusEntryCollector.addMovedEntry.
   */
  public static StatusResult2 fromStatus(FileSelection status2, FileStatusFilter statusFilter)
  {
    List entries = new ArrayList();

    for (Iterator i = status2.filter(statusFilter).iterator(); i.hasNext(); )
    {
      ItemDetail entry = (ItemDetail) i.next();

      RefKey range = entry.getSource();

      boolean source = true;
      if (range != null)
      {
        range = new RefKey(range.getFrom(), range.getTo(), range.getDepth(), range.isShallow());

        source = (entry.getKey() != IndexStatusType.ADDED) || !statusFilter.isInverted();
      }

      StatusEntry4 statusEntry = new StatusEntry4(entry.getPath(), entry.getKey(),
          entry.getFileStatusType(), entry.getDetail(), range, source);

      entries.add(statusEntry);
    }

    return new StatusResult2(entries);
  }

  /**
   * Keeps only rows whose index type counts as changed. Each is rewritten as STAGED in the
   * working-tree column, and STAGED in the submodule column if it had any submodule status; the
   * rename key is kept, with source true.
   */
  public static StatusResult2 stagedOnly(StatusResult2 statusResult)
  {
    List entries = new ArrayList();

    for (Iterator i = statusResult.getFiles().iterator(); i.hasNext(); )
    {
      StatusEntry4 statusEntry = (StatusEntry4) i.next();

      IndexStatusType indexStatusType = statusEntry.getIndexStatusType();
      if (!IndexStatusType.isChanged(indexStatusType))
      {
        continue;
      }

      entries.add(
        new StatusEntry4(statusEntry.getPrimary(), indexStatusType,
            FileStatusType.STAGED,
            statusEntry.getExtraStatusType() != null ? SubmoduleStatusType.STAGED : null,
            statusEntry.getDestRename(),
            true));
    }

    return new StatusResult2(entries);
  }

  /**
   * A row is dropped when its working-tree type is ADDED or its submodule type REMOVED without
   * keepAddedRemoved, when these are UNTRACKED or MISSING without keepUntrackedMissing, or when
   * neither column shows a change. For example, a row with both types null is dropped whatever the
   * flags.
   */
  public static StatusResult2 filter(StatusResult2 statusResult2, boolean keepAddedRemoved,
      boolean keepUntrackedMissing)
  {
    List entries = new ArrayList();
    for (Iterator i = statusResult2.getFiles().iterator(); i.hasNext(); )
    {
      StatusEntry4 statusEntry = (StatusEntry4) i.next();

      FileStatusType workingTreeStatusType = statusEntry.getWorkingTreeStatusType();
      SubmoduleStatusType extraStatusType = statusEntry.getExtraStatusType();

      if (((workingTreeStatusType == FileStatusType.ADDED) && !keepAddedRemoved)
          || ((workingTreeStatusType == FileStatusType.UNTRACKED) && !keepUntrackedMissing)
          || ((extraStatusType == SubmoduleStatusType.REMOVED) && !keepAddedRemoved)
          || ((extraStatusType == SubmoduleStatusType.MISSING) && !keepUntrackedMissing)
          || (((workingTreeStatusType == null) || FileStatusType.isUnchangedKind(workingTreeStatusType))
          && ((extraStatusType == null) || SubmoduleStatusType.isIgnorable(extraStatusType, true))))
      {
        continue;
      }

      entries.add(statusEntry);
    }

    return new StatusResult2(entries);
  }

  /**
   * Every element must be a StatusEntry4, or the cast throws; null types are passed on to the
   * summary as they are.
   */
  public StatusResult2(Collection files)
  {
    super(files);

    for (Iterator i = files.iterator(); i.hasNext(); )
    {
      StatusEntry4 statusEntry = (StatusEntry4) i.next();

      statusTypes.addIndexEntry(statusEntry.getIndexStatusType());

      statusTypes.addWorktreeEntry(statusEntry.getWorkingTreeStatusType());
    }
  }

  /**
   * The index and working-tree types that occur among the entries.
   */
  public StatusEntries getTypes()
  {
    return statusTypes;
  }

  /**
   * The changesets of the entries, a renamed entry's source included, for the operations that
   * act on the selected files.
   */
  public PathSelection getSelection()
  {
    final PathSelection selection = new PathSelection();
    for (Iterator i = getFiles().iterator(); i.hasNext(); )
    {
      selection.add(((StatusEntry4) i.next()).getAll());
    }
    return selection;
  }

  /**
   * Checks that at least one given type occurs among the working-tree types.
   */
  public boolean hasAnyType(Set statusTypes)
  {
    return this.statusTypes.containsAnyWorktreeEntry(statusTypes);
  }
}
