/*
 * Confirmation callback for the reset-options dialog. When confirmed, it reads the reset mode and
 * queues a ResetAction for the target and revision stored at construction. It uses
 * StartResetTask's message listener.
 */
package norterex;

final class ResetRunTask extends ConfirmOrDeclineAction {
  final ResetOptionsDialog repoCall;
  final RepositoryRoot target;
  final TextSource2 head;
  final StashSettingsProvider callback;
  final BranchCallback strategy;
  final DialogParent dialogParent;
  final ViewActionContext runner;

  ResetRunTask(ResetOptionsDialog repoCall, RepositoryRoot target, TextSource2 head,
               StashSettingsProvider callback, BranchCallback strategy, DialogParent revision,
               ViewActionContext runner) {
    this.repoCall = repoCall;
    this.target = target;
    this.head = head;
    this.callback = callback;
    this.strategy = strategy;
    this.dialogParent = revision;
    this.runner = runner;
  }

  @Override
  protected void onConfirmed() {
    ResetMode mode = repoCall.getResetMode();
    boolean hasLocal = mode == ResetMode.HARD;

    // Unlike ResetCompletionTask, keepWorkingTree is fixed at false here, and the target is stored
    // at construction rather than read from the dialog.
    ResetAction action =
        new ResetAction(false, target, head, mode, hasLocal, callback, strategy, dialogParent);
    runner.getTaskQueue().execute(action, StartResetTask.newMessageListener());
  }
}
