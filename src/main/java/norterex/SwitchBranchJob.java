/*
 * Runs the branch switch once the dialog is confirmed. It reads the checkbox at that moment and
 * executes a CleanOrCheckOperation for the stored repository and target, with output named Switch
 * Branch.
 */
package norterex;

final class SwitchBranchJob extends ConfirmOrDeclineAction {

  final DiscardChangesDialog dialog;
  final CommandHost executor;
  final RepositoryRoot repo;
  final Pathed branch;

  SwitchBranchJob(DiscardChangesDialog dialog, CommandHost executor, RepositoryRoot repo, Pathed branch) {
    this.dialog = dialog;
    this.executor = executor;
    this.repo = repo;
    this.branch = branch;
  }

  @Override
  protected void onConfirmed() {
    boolean throwAway = this.dialog.isThrowAway();
    this.executor.execute(new CleanOrCheckOperation(this.repo, this.branch, throwAway), new BaseOutputSource("Switch Branch"));
  }
}
