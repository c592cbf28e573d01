/*
 * Task that starts a bisect. executeOn runs a ResetStep, built from this task and the environment,
 * through SubmoduleUpdater with recursion on. It then reports the whole changeset as changed at
 * infinite depth.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class BisectStartAction
  extends SingleRepositoryTask
{
  /**
   * True when the user chose to start with a bad HEAD, as passed in by
   * BisectHelper.startBisectTask.
   */
  final boolean start;
  
  BisectStartAction(RepositoryRoot repository, boolean start)
  {
    super(repository);
    
    this.start = start;
  }
  

  @Override
  @Nullable
  protected EdtResult executeOn(@NotNull Changeset changeset, @NotNull ClientEnvironment repo, @NotNull OutputLineSink sink, @NotNull PathChangeListener changeListener, @NotNull ProgressMonitor monitor, @NotNull CancelToken cancelToken)
    throws NorteRexException
  {
    Log.debug("Bisect " + changeset + " start");
    
    ResetStep step = new ResetStep(this, repo);
    SubmoduleUpdater.updateWithHook(step, SubmoduleRecursionMode.on, repo, null, sink, changeListener, monitor, cancelToken);
    
    changeListener.notifyChanged(changeset, DepthLevel.INFINITY, false);
    return null;
  }
}
