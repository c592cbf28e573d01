/*
 * Runs when the conflict dialog is confirmed, comparing the stored change in the mode the dialog
 * holds, with whitespace ignored.
 */
package norterex;

class CompareTaskCallback extends ConfirmOrDeclineAction {
   final ItemDetail change;
   final ConflictTask compareTask;
   final FileCompareActions owner;

   CompareTaskCallback(FileCompareActions actions, ItemDetail item, ConflictTask task) {
      this.owner = actions;
      this.change = item;
      this.compareTask = task;
   }

   @Override
   protected void onConfirmed() {
      this.owner.compareChange(this.change, this.compareTask.getMode(), true);
   }
}
