/*
 * Confirm handler for the single-branch tracking dialog. On confirm it reads the branch selected
 * in the dialog at that moment and queues a SetTrackingBranchAction through
 * TrackingHelper.queueSetTracking.
 */
package norterex;

class SetTrackingCallback
  extends ConfirmOrDeclineAction
{
  final RepositoryRoot project;
  final BranchName branch;
  final TrackedBranchDialog dialog;
  final TaskQueue queue;
  final TrackingHelper owner;

  SetTrackingCallback(TrackingHelper owner, RepositoryRoot project, BranchName branch, TrackedBranchDialog dialog, TaskQueue queue)
  {
    this.owner = owner;
    this.project = project;
    this.branch = branch;
    this.dialog = dialog;
    this.queue = queue;
  }

  @Override
  protected void onConfirmed() {
    TrackingHelper.queueSetTracking(project, branch, dialog.getSelectedBranch(), queue);
  }
}
