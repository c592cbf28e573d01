/*
 * Handles the confirm button of the prompt shown when a rebase has nothing to commit. It either
 * continues the rebase through GitCommitAction.continueRebaseCommit or queues a RebaseSkipStep
 * that skips the current rebased commit, with output reported under the rebase name.
 */
package norterex;

class ContinueRebaseCallback extends ConfirmOrDeclineAction {
  final boolean continueRebase;
  final GitRepoSnapshot repository;
  final DialogParent window;
  final GitCommitAction commitAction;

  ContinueRebaseCallback(GitCommitAction commitAction, boolean continueRebase, GitRepoSnapshot repository, DialogParent window) {
    this.commitAction = commitAction;
    this.continueRebase = continueRebase;
    this.repository = repository;
    this.window = window;
  }

  @Override
  protected void onConfirmed() {
    if (continueRebase) {
      commitAction.continueRebaseCommit(repository, window);
    } else {
      commitAction.context.getTaskQueue().execute(
              new RebaseSkipStep(repository, commitAction.rebaseState),
              new BaseOutputSource(RebaseTexts.rebaseName()).setResultHandler(
                      OutputPatterns.forMerge("git.rebase", commitAction.context.getSuppressionStore())
              )
      );
    }
  }
}
