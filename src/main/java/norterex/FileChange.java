package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Represents file change of a repository
 */
public interface FileChange extends RepoChange, NodeEntry {

  /**
   * The commit status; getStatusType returns its type.
   */
  @NotNull ChangeStatus getCommit();

  @NotNull StatusType getStatusType();

  boolean isStaged();

  boolean isIgnored();
}
