/*
 * Runs the wrapped action once the pushed-commit warning dialog is confirmed, from that dialog's
 * callback.
 */
package norterex;

class PushedCommitConfirmCallback extends ConfirmedAction {
  final Runnable action;
  final PushedCommitGuard owner;

  PushedCommitConfirmCallback(final PushedCommitGuard owner, final Runnable action) {
    this.owner = owner;
    this.action = action;
  }

  @Override
  protected void onConfirmed() {
    this.action.run();
  }
}
