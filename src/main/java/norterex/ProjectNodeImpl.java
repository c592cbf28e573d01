/*
 * Fixed-value project node holding a file status, direct and subtree ReachKind states and a flag,
 * with paths and view references inherited from AbstractProjectNode. The node context's target is
 * cast to GitRepoSnapshot here and to RepoScanner2 in the base class, so it must be both.
 */
package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;

final class ProjectNodeImpl extends AbstractProjectNode implements ProjectNode {

  private final FileStatus6 status;
  private final ReachKind directState;
  private final ReachKind indirectState;
  private final boolean flagged;

  public ProjectNodeImpl(UnixPath parent,
                         UnixPath root,
                         UnixPath key,
                         UnixPath path,
                         @NotNull NodeContext ctx,
                         FileStatus6 status,
                         ReachKind ownState,
                         ReachKind subtreeState,
                         boolean flagged,
                         int index) {
    super(parent, root, key, path, ctx, index);
    // The check runs only when FileModel.assertionsEnabled is set. It requires the context's ref
    // to be the parent path or one of its ancestors.
    Assertions.check(!FileModel.assertionsEnabled || ctx.getRef().isSameOrAncestorOf(parent));
    this.status = status;
    this.directState = ownState;
    this.indirectState = subtreeState;
    this.flagged = flagged;
  }

  @Override
  @NotNull
  public FileStatus6 getFileStatus() {
    return this.status;
  }

  @Override
  public ReachKind getDirectState() {
    return directState;
  }

  @Override
  public ReachKind getIndirectState() {
    return indirectState;
  }

  @Override
  public File getFile() {
    // Resolves the file through the root-path view reference, not the key path.
    return getStatus().getFile();
  }

  @Override
  public boolean exists() {
    return getRepoDirectory().isRoot();
  }

  /**
   * The node's path in the model tree.
   */
  @Override
  public UnixPath getRepoFile() {
    return getModelPath();
  }

  public boolean isFlagged() {
    return flagged;
  }

  @Override
  @NotNull
  public KeyedSource getPath() {
    // Returns the key-path view reference that getProjectInfo also builds.
    NodeViewRef ref = super.getProjectInfo();
    return ref;
  }

  @Override
  @NotNull
  public GitRepoSnapshot getCommit() {
    return (GitRepoSnapshot)super.getNodeContext().getTarget();
  }

}
