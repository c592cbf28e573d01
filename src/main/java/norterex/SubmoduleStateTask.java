package norterex;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Task to deinitialize submodules.
 */
final class SubmoduleStateTask extends RepositoryGroupedTask
{
  public SubmoduleStateTask(Collection items)
  {
    super(items);
  }


  @Override
  protected void executeGroup(List items, ClientEnvironment env, OutputLineSink gobbler,
                             CollectionChangeListener listener, ProgressMonitor monitor, CancelToken cancelToken)
  {
    SubmoduleCommand cmd = env.getGitSubmoduleCommand();
    // ProgressIterator advances the monitor as each item is taken.
    for (Iterator itRef = new ProgressIterator(items, monitor); itRef.hasNext(); )
    {
      // Each element of the group is treated as a UnixPath.
      UnixPath submodule = (UnixPath)itRef.next();
      cmd.deinit(submodule, gobbler.getOutputMode());
      // Only the path itself is reported changed, not its contents, since deinit leaves it empty.
      listener.notifyItemChanged(submodule, DepthLevel.EMPTY, true);
    }
  }
}
