/*
 * Turns working-tree scan results into status rows, drops each one the file-status filter rejects,
 * and keeps the rest in order for one StatusResult2. Plain files and moves are tested on their
 * index and working-tree types; rows from addRenamedEntry are tested on their index and submodule
 * types.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

@SuppressWarnings("WeakerAccess")
final class StatusEntryCollector
{
  @NotNull private final List entries;

  @NotNull private final FileStatusFilter statusFilter;

  public StatusEntryCollector(@NotNull FileStatusFilter statusFilter)
  {
    this.entries = new ArrayList();

    this.statusFilter = statusFilter;
  }

  public void addEntry(ChangedFile changedFile, RepositoryRoot repository)
  {
    EntryInfo indexStatus = changedFile.getIndexStatus();

    // A file with no index status is matched and stored with a null index type.
    IndexStatusType indexStatusType = indexStatus != null ? indexStatus.getType() : null;

    FileStatusType workingTreeStatusType = changedFile.getWorkingTreeStatus().getType();

    if (!statusFilter.matches(indexStatusType, workingTreeStatusType, null))
    {
      return;
    }

    RepoPath primary = new RepoPath(repository, changedFile.getPath());

    StatusEntry4 statusEntry = new StatusEntry4(primary, indexStatusType,
        workingTreeStatusType, null, null, false);

    entries.add(statusEntry);
  }

  public void addRenamedEntry(StatusEntry renamedFile, RepositoryRoot repository)
  {
    EntryInfo head = renamedFile.getIndexStatus();

    IndexStatusType indexStatusType = head != null ? head.getType() : null;

    // This working-tree status is a submodule type, so it goes into the third filter slot and the
    // row's submodule column.
    SubmoduleStatusType workingTreeStatusType = renamedFile.getWorkingTreeStatus();

    if (!statusFilter.matches(indexStatusType, (FileStatusType)null, workingTreeStatusType))
    {
      return;
    }

    RepoPath primary = new RepoPath(repository, renamedFile.getHead());

    StatusEntry4 statusEntry = new StatusEntry4(primary, indexStatusType, (FileStatusType) null,
        workingTreeStatusType, null, false);

    entries.add(statusEntry);
  }

  /**
   * Kept if either the added or the deleted side passes the filter; the row uses the added file's
   * path and types.
   */
  public void addMovedEntry(ChangedFile deletedFile, ChangedFile addedFile, RefKey range,
    RepositoryRoot repository)
  {
    EntryInfo head = addedFile.getIndexStatus();

    IndexStatusType indexStatusType = head != null ? head.getType() : null;

    FileStatusType workingTreeStatusType = addedFile.getWorkingTreeStatus().getType();

    EntryInfo head2 = deletedFile.getIndexStatus();

    IndexStatusType indexStatusType2 = head2 != null ? head2.getType() : null;

    FileStatusType workingTreeStatusType2 = deletedFile.getWorkingTreeStatus().getType();

    if (statusFilter.matches(indexStatusType, workingTreeStatusType, null)
        || statusFilter.matches(indexStatusType2, workingTreeStatusType2, null))
    {
      RepoPath primary = new RepoPath(repository, addedFile.getPath());

      // Source is false only when a range is given, the added side's index type is ADDED and the
      // filter is inverted. For example, a range with index type ADDED under an inverted filter
      // gives a row with no rename-source path, while the same row under a non-inverted filter
      // gets one.
      StatusEntry4 statusEntry = new StatusEntry4(primary, indexStatusType,
          workingTreeStatusType, null, range,
          (range == null) || (indexStatusType != IndexStatusType.ADDED) || !statusFilter.isInverted());

      entries.add(statusEntry);
    }
  }

  public StatusResult2 build()
  {
    return StatusResult2.of(entries);
  }
}
