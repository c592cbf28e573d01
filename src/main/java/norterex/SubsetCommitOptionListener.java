/*
 * Answer handler for the staged-only merge question: button code 8 commits as captured, code 4
 * first sets the dialog's includeLocal flag, and other codes do nothing.
 */
package norterex;

class SubsetCommitOptionListener extends ConfirmOrDeclineAction {

   final boolean pushAfter;
   final CommitDialog2 dialog;

   SubsetCommitOptionListener(CommitDialog2 dialog, boolean afterwards) {
      this.dialog = dialog;
      this.pushAfter = afterwards;
   }

   @Override
   protected void onConfirmed() {
      dialog.doCommit(this.pushAfter);
   }

   @Override
   public void handleOption(int button) {
      if(button == 8) {
         this.onConfirmed();
      } else if(button == 4) {
         dialog.includeLocal = true;
         this.onConfirmed();
      }

   }
}
