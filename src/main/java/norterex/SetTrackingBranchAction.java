/*
 * Task that sets a branch's upstream to a chosen tracked branch through RemoteInfo.setUpstream.
 * TrackingHelper.queueSetTracking queues it. Afterwards it reports the changeset as changed at
 * EMPTY depth and returns null.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class SetTrackingBranchAction extends SingleRepositoryTask {
  private final BranchName branch;
  /**
   * Never null, per the constructor annotations; ResetTrackingAction passes null in this position
   * instead.
   */
  private final BranchName trackedBranch;

  public SetTrackingBranchAction(@NotNull RepositoryRoot repository, @NotNull BranchName branch, @NotNull BranchName trackedBranch)
  {
    super(repository);


    this.branch = branch;
    this.trackedBranch = trackedBranch;
  }

  @Override
  @Nullable
  protected EdtResult executeOn(@NotNull Changeset changeset, @NotNull ClientEnvironment environment, @NotNull OutputLineSink sink, @NotNull PathChangeListener changeListener, @NotNull ProgressMonitor monitor, @NotNull CancelToken cancelToken) throws NorteRexException
  {
    Log.debug("Set tracking branch for " + changeset + " branch " + branch + " to " + trackedBranch);

    RemoteInfo.setUpstream(branch, trackedBranch, sink.getOutputMode(), environment);
    changeListener.notifyChanged(changeset, DepthLevel.EMPTY, false);
    return null;
  }
}
