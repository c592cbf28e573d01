/*
 * Button action for Commit & Push: enabled only when push parameters were supplied, and when run
 * it asks the owning dialog to commit and then push.
 */
package norterex;

class CommitAndPushAction extends UiAction {

   final CommitParams remote;
   final CommitDialog2 owner;

   CommitAndPushAction(CommitDialog2 owner, CommitParams remote) {
      this.owner = owner;
      this.remote = remote;
   }

   @Override
   protected boolean canEnable() {
      return super.canEnable() && this.remote != null;
   }

   @Override
   protected void executeAction() {
      owner.commitWithSubsetCheck(true);
   }
}
