/*
 * Handles the prompt that offers to continue a rebase or create a commit: the primary button
 * continues the rebase, and the secondary button runs the stored continuation, which resumes the
 * normal commit chain.
 */
package norterex;

class SkipRebasedCommitCallback extends TwoOptionHandler {
  final GitRepoSnapshot repository;
  final DialogParent window;
  final Runnable onCancel;
  final GitCommitAction commitAction;

  SkipRebasedCommitCallback(GitCommitAction commitAction, GitRepoSnapshot repository, DialogParent window, Runnable onCancel) {
    this.commitAction = commitAction;
    this.repository = repository;
    this.window = window;
    this.onCancel = onCancel;
  }

  @Override
  protected void onPrimary() {
    commitAction.continueRebaseCommit(repository, window);
  }

  @Override
  protected void onSecondary() {
    onCancel.run();
  }
}
