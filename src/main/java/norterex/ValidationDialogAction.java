/*
 * Runs the wrapped action once the user confirms the duplicate-configuration dialog; the panel
 * reference is only held, never used.
 */
package norterex;

class ValidationDialogAction extends ConfirmedAction {

  final Runnable runnable;
  final GitHubPanel panel;

  ValidationDialogAction(GitHubPanel panel, Runnable runnable) {
    super();
    this.panel = panel;
    this.runnable = runnable;
  }

  @Override
  protected void onConfirmed() {
    runnable.run();
  }
}
