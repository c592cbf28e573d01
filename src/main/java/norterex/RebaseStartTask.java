/*
 * Confirm handler for the rebase-in-progress dialog. On confirm it asks the dialog to create a
 * rebase step for the stored repository and queues that step with the merge output patterns under
 * the rebase key.
 */
package norterex;

final class RebaseStartTask extends ConfirmOrDeclineAction {

  final RebaseInProgressDialog job;
  final GitRepoSnapshot status;
  final ViewActionContext app;

  RebaseStartTask(RebaseInProgressDialog job, GitRepoSnapshot status, ViewActionContext app) {
    this.job = job;
    this.status = status;
    this.app = app;
  }

  @Override
  protected void onConfirmed() {
    AbstractRebaseAction rebaseAction = job.createStep(this.status);
    app.getTaskQueue().execute(rebaseAction, new BaseOutputSource(RebaseTexts.rebaseName()).setResultHandler(OutputPatterns.forMerge("git.rebase", app.getSuppressionStore())));
  }
}
