/*
 * Runs after the fetch dialog is confirmed and queues one background command on the command's task
 * queue under the title "Fetch More". That command is either an unshallow fetch or a fetch of the
 * branches picked in the dialog.
 */
package norterex;

import java.util.List;

class FetchDialogTask extends ConfirmedAction {
  final FetchRemoteBranchesDialog dialog;
  final GitRepoSnapshot remote;
  final RemoteUrlEntry branch;
  final FetchMoreStep step;

  FetchDialogTask(FetchMoreStep step, FetchRemoteBranchesDialog dialog, GitRepoSnapshot remote, RemoteUrlEntry branch) {
    this.step = step;
    this.dialog = dialog;
    this.remote = remote;
    this.branch = branch;
  }

  @Override
  protected void onConfirmed() {
    BaseOutputSource title = new BaseOutputSource("Fetch More");
    // isUnshallow returns the unshallow choice; when set, tracking setup runs and no branch
    // list is used.
    if (this.dialog.isUnshallow()) {
      step.command.context.getTaskQueue().execute(new RemoteTrackingRunner(remote, branch), title);
    } else {
      // These are the table rows selected at affirmation. onAffirmation returns early when
      // additional branches are chosen but none are selected.
      List branches = this.dialog.getSelectedBranches();
      step.command.context.getTaskQueue().execute(new FetchMoreRunner(branches, remote, branch), title);
    }

  }
}
