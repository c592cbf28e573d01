/*
 * Runs its stored Runnable when the user confirms, and does nothing more.
 */
package norterex;

class GcRunnableTask extends ConfirmOrDeclineAction {

  final Runnable action;
  final GitCommitAction owner;

  GcRunnableTask(GitCommitAction owner, Runnable action) {
    this.owner = owner;
    this.action = action;
  }

  @Override
  protected void onConfirmed() {
    action.run();
  }

}
