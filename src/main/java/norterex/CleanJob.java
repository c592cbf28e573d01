/*
 * Runs when the clean options dialog is confirmed. It reads the chosen options and queues a
 * CleanOperation on the action's task queue, with a new output source for its progress.
 */
package norterex;

class CleanJob extends ConfirmOrDeclineAction {
   final CleanWorkingTreeDialog dialog;
   final GitRepoSnapshot repositoryRef;
   final CleanWorkingTreeMenuAction parentAction;

   CleanJob(CleanWorkingTreeMenuAction action, CleanWorkingTreeDialog dialog, GitRepoSnapshot repository) {
      this.parentAction = action;
      this.dialog = dialog;
      this.repositoryRef = repository;
   }

   @Override
   protected void onConfirmed() {
      // Read only now, because the dialog stores these values in onAffirmation.
      boolean onlyIgnored = this.dialog.isOnlyIgnored();
      boolean untrackedDirectories = this.dialog.isUntrackedDirectories();
      BaseOutputSource progressMonitor = new BaseOutputSource("Clean Working Tree");
      this.parentAction.context.getTaskQueue().execute(new CleanOperation(this, this.repositoryRef, onlyIgnored, untrackedDirectories, progressMonitor), progressMonitor);
   }
}
