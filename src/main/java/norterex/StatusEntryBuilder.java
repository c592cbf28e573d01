/*
 * Turns staged index entries into status rows marked STAGED in the working-tree column and keeps
 * them in order for one StatusResult2; entries whose index type does not count as changed are
 * dropped.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

final class StatusEntryBuilder
{
  @NotNull private final List entries;

  public StatusEntryBuilder()
  {
    this.entries = new ArrayList();
  }

  @NotNull
  public StatusResult2 build()
  {
    StatusResult2 statusResult2 = StatusResult2.of(entries);

    return statusResult2;
  }

  public void addEntry(StagedEntry stagedEntry, RepositoryRoot repository)
  {
    RepoPath primary = new RepoPath(repository, stagedEntry.getPath());

    EntryInfo head = stagedEntry.getIndexStatus();

    IndexStatusType indexStateKind = head.getType();

    if (IndexStatusType.isChanged(indexStateKind))
    {
      // An entry with extra status also gets STAGED in the submodule column.
      SubmoduleStatusType statusType = stagedEntry.hasExtraStatus() ? SubmoduleStatusType.STAGED : null;

      entries.add(
        new StatusEntry4(
          primary, indexStateKind, FileStatusType.STAGED, statusType, null, false));
    }
  }

  /**
   * Receives the deleted entry first and the added one second. One row is kept if either side's
   * index type counts as changed; it takes the added entry's path and index type, with the rename
   * key as source.
   */
  public void addRenamedEntry(StagedEntry head2Entry, StagedEntry indexEntry, RefKey refKey,
    RepositoryRoot repository)
  {
    EntryInfo head = indexEntry.getIndexStatus();
    if (IndexStatusType.isChanged(head.getType()))
    {
      RepoPath primary = new RepoPath(repository, indexEntry.getPath());

      entries.add(
        new StatusEntry4(primary, head.getType(), FileStatusType.STAGED, null, refKey, true));
    }
    else if (IndexStatusType.isChanged(head2Entry.getIndexStatus().getType()))
    {
      RepoPath primary = new RepoPath(repository, indexEntry.getPath());

      entries.add(
        new StatusEntry4(primary, head.getType(), FileStatusType.STAGED, null, refKey, true));
    }
  }
}
