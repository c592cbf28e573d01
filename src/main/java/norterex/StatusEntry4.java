/*
 * Immutable row of a status list, holding the index, working-tree and submodule status of one path
 * plus an optional rename key. Any of the four may be null, and toString leaves out the submodule
 * status.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings("WeakerAccess")
public final class StatusEntry4 extends ListItem2 implements CommitFileEntry
{
  private final IndexStatusType indexStatusType;
  private final FileStatusType workingTreeStatusType;
  private final SubmoduleStatusType extraStatusType;
  private final RefKey destRename;

  public StatusEntry4(@NotNull Changeset primary, @Nullable IndexStatusType indexStatusType,
      @Nullable FileStatusType workingTreeStatusType, @Nullable SubmoduleStatusType extraStatusType,
      @Nullable RefKey destRename, boolean source)
  {
    // The second super argument is the rename's from path under the same root only when a rename
    // key is given and source is true. A key with source false gives null, as does no key at all.
    super(primary, (destRename != null && source) ? new RepoPath(primary.getRoot(), destRename.getFrom()) : null);

    this.indexStatusType = indexStatusType;
    this.workingTreeStatusType = workingTreeStatusType;
    this.extraStatusType = extraStatusType;
    this.destRename = destRename;
  }

  @Override
  public String toString()
  {
    return super.toString() +
        ";indexStatusType=" + indexStatusType +
        ";workingTreeStatusType=" + workingTreeStatusType +
        ";destRename=" + destRename;
  }

  @Nullable
  public IndexStatusType getIndexStatusType()
  {
    return indexStatusType;
  }

  @Nullable
  public FileStatusType getWorkingTreeStatusType()
  {
    return workingTreeStatusType;
  }

  @Nullable
  public SubmoduleStatusType getExtraStatusType()
  {
    return extraStatusType;
  }

  @Nullable
  public RefKey getDestRename()
  {
    return destRename;
  }
}
