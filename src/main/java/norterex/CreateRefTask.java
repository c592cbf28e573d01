/*
 * Runs once the create-branch dialog is confirmed. It reads the entered name and kind, submits an
 * AddRefAction on the command's repository through its command host, and titles the output after
 * the chosen kind.
 */
package norterex;

/**
 * Adds the branch or bookmark entered in a CreateBranchDialog.
 */
class CreateRefTask extends ConfirmOrDeclineAction {
    final CreateBranchDialog dialog;
    final CreateBranchCommand outer;

    CreateRefTask(CreateBranchCommand outer, CreateBranchDialog dialog) {
        this.outer = outer;
        this.dialog = dialog;
    }

    @Override
    protected void onConfirmed() {
        RefName ref = this.dialog.getRef();
        boolean bookmark = this.dialog.isBookmark();
        this.outer.commandRunner.execute(new AddRefAction(this.outer.repository, ref, bookmark), new BaseOutputSource(bookmark ? "Add Bookmark" : "Add Branch"));
    }
}
