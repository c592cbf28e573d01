/*
 * Confirmation callback for the assignee dialog. On confirm it queues a PullRequestCommentAction
 * with console output named by the task's key, reaching the task's state through the runner.
 */
package norterex;

class PullRequestOpenStep extends ConfirmOrDeclineAction {
  final PullRequestTaskRunner task;
  final DialogParent parent;
  final AssignPullRequestPage dialog;

  PullRequestOpenStep(PullRequestTaskRunner task, DialogParent parent, AssignPullRequestPage dialog) {
    this.task = task;
    this.parent = parent;
    this.dialog = dialog;
  }

  @Override
  protected void onConfirmed() {
    BaseOutputSource consoleLog = new BaseOutputSource(this.task.task.key);
    this.task.task.executor.getTaskQueue().execute(new PullRequestCommentAction(this, this.task.task.session, this.parent), consoleLog);
  }
}
