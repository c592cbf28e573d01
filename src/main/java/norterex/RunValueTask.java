/*
 * Runs when the dialog opened by setValue(value, runnable) is confirmed. The value is already
 * stored on the shell at that point, so only the runnable is run.
 */
package norterex;

class RunValueTask extends ConfirmOrDeclineAction {
  final Runnable runnable;
  final ValueShellBase owner;

  RunValueTask(ValueShellBase owner, Runnable runnable) {
    this.owner = owner;
    this.runnable = runnable;
  }

  @Override
  protected void onConfirmed() {
    this.runnable.run();
  }
}
