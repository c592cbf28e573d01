/*
 * Callback for the rename dialog: on confirmation it reads the new name from the dialog and queues
 * a RenameBranchTask on the selection's repository for the captured branch, titled "Rename
 * Branch".
 */
package norterex;

final class RenameBranchConfirmAction extends ConfirmOrDeclineAction {
    final RenameBranchDialog dialog;
    final TaskQueue runner;
    final BranchSelectionState branchItem;
    final CommitRefProvider branch;

    RenameBranchConfirmAction(RenameBranchDialog dialog, TaskQueue runner, BranchSelectionState branchItem, CommitRefProvider branch) {
        this.dialog = dialog;
        this.runner = runner;
        this.branchItem = branchItem;
        this.branch = branch;
    }

    @Override
    protected void onConfirmed() {
        final String newName = dialog.getNewName();
        runner.execute(new RenameBranchTask(branchItem.requireRepo(), branch, newName), new BaseOutputSource("Rename Branch"));
    }
}
