/*
 * Step that BisectGoodAction runs through SubmoduleUpdater. process marks the parent's commit good
 * through the bisect command of the environment captured at construction, then returns true.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class BisectGoodCallback
  extends CancellableStep
{
  final ClientEnvironment repo;
  final BisectGoodAction parent;
  
  BisectGoodCallback(BisectGoodAction parent, ClientEnvironment repo)
  {
    this.parent = parent;
    this.repo = repo;
  }
  
  @Override
  public boolean process(@NotNull ClientEnvironment environment, @NotNull OutputLineSink sink, @NotNull PathChangeListener changeListener, @NotNull ProgressMonitor monitor, @NotNull CancelToken cancelToken)
  {
    repo.getBisectCommand().markGood(parent.commit);
    return true;
  }
}
