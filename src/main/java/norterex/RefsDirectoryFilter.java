/*
 * File-monitor controller rooted at a refs directory. In addition to the base class's rules, it
 * ignores directories at depth level EMPTY whose path is refs or lies below it in remote mode, or
 * is .git/refs or lies below it in local mode.
 */
package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;

abstract class RefsDirectoryFilter extends FileMonitorController
  {
  private static final UnixPath refsPath=UnixPath.fromString("refs");
  private static final UnixPath gitRefsPath=UnixPath.fromString(".git/refs");
  private final boolean remote;

  protected RefsDirectoryFilter(@NotNull File refsDir, boolean remote, @NotNull FileMonitor monitor, @NotNull ActivityState activityState, @NotNull TaskContext taskContext)
    {
    super(refsDir, UnixPath.ROOT,monitor,activityState,taskContext);
    this.remote=remote;
    }

  @Override
  protected final boolean isIgnored(UnixPath path, DepthLevel depth, File file)
    {
    // directories below the refs folder are always ignored
    return depth == DepthLevel.EMPTY &&
      (remote &&
      refsPath.isSameOrAncestorOf(path)
      ||!remote &&
      gitRefsPath.isSameOrAncestorOf(path)
      )
      && file.isDirectory()
      || super.isIgnored(path, depth, file);
    }

  /**
   * Remote filters collect changes and local ones do not, so this just returns the mode.
   */
  public final boolean collectChanges()
    {
    return remote;
    }
  }
