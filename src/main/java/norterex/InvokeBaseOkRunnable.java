/*
 * Runnable that calls onBeforeOpenDone on the given commit dialog when run.
 */
package norterex;

class InvokeBaseOkRunnable implements Runnable {

  final CommitDialog2 dialog;

  InvokeBaseOkRunnable(CommitDialog2 dialog) {
    this.dialog = dialog;
  }

  @Override
  public void run() {
    dialog.onBeforeOpenDone();
  }
}
