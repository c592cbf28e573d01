/*
 * Base for project tree nodes that keeps the parent, root and key paths along with what the
 * superclass receives. getProjectInfo and getStatus both wrap the node context's target, cast to
 * RepoScanner2, in a NodeViewRef: the first at the key path, the second at the root path. A target
 * of any other type fails that cast with ClassCastException.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

abstract class AbstractProjectNode extends ProjectNodeBase implements ProjectInfoProvider {

  private final UnixPath parentPath;
  private final UnixPath rootPath;
  private final UnixPath keyPath;

  protected AbstractProjectNode(@NotNull UnixPath parentPath,
                                @NotNull UnixPath rootPath,
                                @NotNull UnixPath keyPath,
                                @NotNull UnixPath path,
                                @NotNull NodeContext ctx,
                                int index) {
    super(parentPath, rootPath, keyPath, path, ctx, index);
    this.parentPath = parentPath;
    this.rootPath = rootPath;
    this.keyPath = keyPath;
  }

  @Override
  @NotNull
  public final NodeViewRef getProjectInfo() {
    return new NodeViewRef((RepoScanner2)getNodeContext().getTarget(), keyPath);
  }

  @Override
  @NotNull
  public final FileEntry2 getStatus() {
    return new NodeViewRef((RepoScanner2)getNodeContext().getTarget(), rootPath);
  }

  /**
   * Returns the parent path given to the constructor.
   */
  public final UnixPath getModelPath() {
    return parentPath;
  }

  public final UnixPath getRootPath() {
    return rootPath;
  }

}
