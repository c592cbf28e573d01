/*
 * Shared base for repository change nodes. The constructor passes the node path to the base twice,
 * and the repo-directory name, changes node and status are all derived from getRepoDirectory and
 * the node context's target.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Represents a repository view change
 */
abstract class AbstractChange extends ProjectNodeBase implements RepoChange {

  protected AbstractChange(@NotNull UnixPath node, @NotNull UnixPath location, @NotNull UnixPath path,
                           @NotNull NodeContext settings, int order) {
    super(node, node, location, path, settings, order);
  }

  @NotNull
  @Override
  public final String getRepoDirectoryName() {
    return getRepoDirectory().getName();
  }

  @Override
  public final ChangesNode getNode() {
    // A new ChangesNode is built on every call, and the context target must be an HgRepositoryNode
    // or the cast fails; getStatus returns this same fresh object.
    return new ChangesNode((HgRepositoryNode) getNodeContext().getTarget(), getRepoDirectory());
  }

  @NotNull
  @Override
  public FileEntry2 getStatus() {
    return getNode();
  }
}
