/*
 * Task that calls RemoteInfo.setUpstream for a branch with null as the tracked branch. It then
 * reports the changeset as changed at EMPTY depth, the same depth that SetTrackingBranchAction
 * uses.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class ResetTrackingAction
  extends SingleRepositoryTask
{
  private final BranchName branch;

  
  public ResetTrackingAction(RepositoryRoot repository, BranchName branch)
  {
    super(repository);

    this.branch = branch;
  }

  
  @Override
  protected EdtResult executeOn(@NotNull Changeset changeset, @NotNull ClientEnvironment repo, @NotNull OutputLineSink sink, @NotNull PathChangeListener changeListener, @NotNull ProgressMonitor monitor, @NotNull CancelToken cancelToken)
    throws NorteRexException
  {
    Log.debug("Reset tracking for " + changeset + " branch " + branch);

    RemoteInfo.setUpstream(branch, null, sink.getOutputMode(), repo);
    changeListener.notifyChanged(changeset, DepthLevel.EMPTY, false);
    return null;
  }
}
