package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Represents a repository view change
 */
public interface RepoChange extends ProjectNode2 {

  /**
   * True for local working-tree changes, false for historical ones.
   */
  boolean isLocal();

  ChangesNode getNode();

  /**
   * The name of the repository directory.
   */
  @NotNull
  String getRepoDirectoryName();
}
