/*
 * Step that BisectBadAction runs through SubmoduleUpdater. process marks the parent's commit bad
 * through the bisect command of the environment captured at construction, then returns true.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class BisectBadCallback
  extends CancellableStep
{
  final ClientEnvironment repo;
  final BisectBadAction parent;
  
  BisectBadCallback(BisectBadAction parent, ClientEnvironment repo)
  {
    this.parent = parent;
    this.repo = repo;
  }
  
  @Override
  public boolean process(@NotNull ClientEnvironment environment, @NotNull OutputLineSink sink, @NotNull PathChangeListener changeListener, @NotNull ProgressMonitor monitor, @NotNull CancelToken cancelToken)
  {
    repo.getBisectCommand().markBad(parent.commit);
    return true;
  }
}
