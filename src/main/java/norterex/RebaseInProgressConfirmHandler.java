/*
 * Confirmation callback for a rebase-in-progress action: on confirm it creates the action's task
 * for the stored repository and queues it, with output parsed by the merge result patterns.
 */
package norterex;

class RebaseInProgressConfirmHandler extends ConfirmOrDeclineAction {

  final RebaseInProgressAction action;
  final GitRepoSnapshot commit;

  RebaseInProgressConfirmHandler(RebaseInProgressAction action, GitRepoSnapshot commit) {
    this.action = action;
    this.commit = commit;
  }

  @Override
  protected void onConfirmed() {
    AbstractRebaseAction task = action.createTask(commit);
    action.context.getTaskQueue().execute(
      task,
      new BaseOutputSource(RebaseTexts.rebaseName())
        .setResultHandler(OutputPatterns.forMerge("git.rebase", action.context.getSuppressionStore()))
    );
  }
}
