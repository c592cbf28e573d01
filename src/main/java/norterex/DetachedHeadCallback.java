/*
 * Runs the stored continuation once the user confirms committing onto a detached HEAD.
 */
package norterex;

class DetachedHeadCallback extends ConfirmOrDeclineAction {
  final Runnable onContinue;
  final GitCommitAction commitAction;

  DetachedHeadCallback(GitCommitAction commitAction, Runnable runnable) {
    this.commitAction = commitAction;
    this.onContinue = runnable;
  }

  @Override
  protected void onConfirmed() {
    onContinue.run();
  }
}
