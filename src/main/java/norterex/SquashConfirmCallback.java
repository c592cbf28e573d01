/*
 * Runs the queued move-and-squash action once the squash confirmation dialog is accepted.
 */
package norterex;

class SquashConfirmCallback extends ConfirmedAction {
  final Runnable action;
  final MoveSquashHandler owner;

  SquashConfirmCallback(final MoveSquashHandler owner, final Runnable action) {
    this.owner = owner;
    this.action = action;
  }

  @Override
  protected void onConfirmed() {
    this.action.run();
  }
}
