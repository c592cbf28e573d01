package norterex;

/**
 * Represents a change in the local view
 */
public interface LocalChange extends RepoChange, ManagedRepository, FileBacked {

  /**
   * The status this change was created with.
   */
  FileStatus getFileStatus();

  /**
   * Whether this node or its descendants hold pending changes.
   */
  ChangeLevel getInclusion();
}
