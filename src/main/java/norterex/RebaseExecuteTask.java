/*
 * On confirmation, builds the rebase command from the selection page and runs it on the task
 * queue. Output is labelled with the rebase name and interpreted with the merge patterns and
 * options of RebaseOperation.
 */
package norterex;

class RebaseExecuteTask extends ConfirmOrDeclineAction {

  final RebaseCommitSelectionPage rebaseTask;
  final TaskQueue callback;
  final RebaseStepRunner owner;

  RebaseExecuteTask(RebaseStepRunner owner, RebaseCommitSelectionPage rebaseTask, TaskQueue callback) {
    this.owner = owner;
    this.rebaseTask = rebaseTask;
    this.callback = callback;
  }

  @Override
  protected void onConfirmed() {
    CommandSource operation = rebaseTask.buildRebaseOperation();
    callback.execute(operation, new BaseOutputSource(RebaseTexts.rebaseName()).setResultHandler(OutputPatterns.forMerge("git.rebase", owner.owner.options)));
  }
}
