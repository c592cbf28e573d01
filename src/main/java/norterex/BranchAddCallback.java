/*
 * Handles confirmation of the add-branch dialog: it reads the name, checkout and overwrite
 * choices, then queues an AddBranchCommand built from the owning session's repository, selection,
 * listener and callback.
 */
package norterex;

class BranchAddCallback extends ConfirmOrDeclineAction {
   final AddBranchDialog dialog;
   final BranchAddSession owner;

   BranchAddCallback(BranchAddSession owner, AddBranchDialog dialog) {
      this.owner = owner;
      this.dialog = dialog;
   }

   @Override
   protected void onConfirmed() {
      String branchName = this.dialog.getBranchName();
      boolean checkout = this.dialog.isCheckout();
      boolean overwrite = this.dialog.isOverwrite();
      // The "Add Branch" output source labels the queued job's output.
      this.owner.taskRunner.execute(new AddBranchCommand(this.owner.repository3, branchName, this.owner.selection, checkout, overwrite, this.owner.listener, this.owner.callback, this.owner.context.getDialogParent()), new BaseOutputSource("Add Branch"));
   }
}
