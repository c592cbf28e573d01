/*
 * Starts tree loads for the changed-files view and owns the shared delivered flag. Each loadTree
 * starts the throttle, resets the flag and submits a LoadTreeJob. The job's callback sets the flag
 * to true; if the throttle fires first, it clears the view. cancel cancels all queued jobs.
 */
package norterex;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

final class TreeLoader
{
  private final ChangedFilesController repository;
  private final HgRepositoryRegistry logSettings;
  private final EdtHolder treeContext;
  private final DiffExecutor taskQueue;
  final NonNullValueHolder deliveredFlag;
  private final DelayedTask throttle;

  public TreeLoader(@NotNull ChangedFilesController repository, @NotNull HgRepositoryRegistry logSettings,
                    @NotNull EdtHolder treeContext, @NotNull TaskContext taskContext, @NotNull Control control)
  {
    this.repository = repository;
    this.logSettings = logSettings;
    this.treeContext = treeContext;
    taskQueue = new DiffExecutorImpl(taskContext);
    deliveredFlag = new NonNullValueHolder(false);
    throttle = new ThrottledTreeReload(this, 300, false, control, repository);
  }

  public void loadTree(DirectoryRepository repoRef, LogTreeRequest request, UnixPath headId)
  {
    throttle.start();
    synchronized (deliveredFlag) {
      // Reset before the new job is submitted, so a true value left by the previous load cannot
      // stop the throttle from clearing stale files.
      deliveredFlag.setValue(Boolean.FALSE);
    }
    taskQueue.submit(new LoadTreeJob(request, repoRef, logSettings, repository, deliveredFlag, headId, treeContext));
  }

  public void cancel()
  {
    taskQueue.cancelAll();
  }
}
