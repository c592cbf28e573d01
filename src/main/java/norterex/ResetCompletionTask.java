/*
 * Confirmation callback for the working-tree reset dialog. When confirmed, it reads the chosen
 * commit, mode and line-ending option from the dialog. It then queues a ResetAction that uses the
 * owning StartResetTask's callback and strategy.
 */
package norterex;

class ResetCompletionTask extends ConfirmOrDeclineAction {
  final ResetWorkingTreeDialog resetTask;
  final RepoScanner2 commit;
  final DialogParent dialogParent;
  final StartResetTask owner;

  ResetCompletionTask(StartResetTask owner, ResetWorkingTreeDialog resetTask, RepoScanner2 commit,
                      DialogParent revision) {
    this.owner = owner;
    this.resetTask = resetTask;
    this.commit = commit;
    this.dialogParent = revision;
  }

  @Override
  protected void onConfirmed() {
    TextSource2 resetCommit = resetTask.getResetCommit();
    ResetMode mode = resetTask.getResetMode();

    boolean fixLineEndings = resetTask.isFixLineEndings();
    // Only a HARD reset is flagged as affecting local changes.
    boolean hasLocal = mode == ResetMode.HARD;
    this.owner.context.getTaskQueue().execute(
        new ResetAction(fixLineEndings, this.commit, resetCommit, mode, hasLocal, this.owner.callback, this.owner.strategy, this.dialogParent),
        StartResetTask.newMessageListener());
  }
}
