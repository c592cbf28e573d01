/*
 * Confirmation handler that runs the stored Runnable when the user confirms.
 */
package norterex;

class RunnableTask2 extends ConfirmOrDeclineAction {
  final Runnable action;
  final PropertyTableDelegate owner;

  RunnableTask2(PropertyTableDelegate owner, Runnable action) {
    this.owner = owner;
    this.action = action;
  }

  @Override
  protected void onConfirmed() {
    this.action.run();
  }
}
