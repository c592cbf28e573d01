/*
 * Confirmation callback for the close dialog. On confirm it queues a ClosePullRequestAction with
 * its own console output and passes itself in, so the action can reach the task and the dialog.
 */
package norterex;

class ClosePullRequestStep extends ConfirmOrDeclineAction {
  final ClosePullRequestTask task;
  final DialogParent parent;
  final ClosePullRequestDialog dialog;

  ClosePullRequestStep(ClosePullRequestTask task, DialogParent parent, ClosePullRequestDialog dialog) {
    this.task = task;
    this.parent = parent;
    this.dialog = dialog;
  }

  @Override
  protected void onConfirmed() {
    BaseOutputSource consoleLog = new BaseOutputSource("Close Pull Request");
    this.task.executor.getTaskQueue().execute(new ClosePullRequestAction(this, this.task.session, this.parent), consoleLog);
  }
}
