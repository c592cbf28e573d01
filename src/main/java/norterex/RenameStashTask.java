/*
 * Confirm callback for the rename dialog. It reads the message from the dialog and queues a
 * RenameStashCommand for the stash commit, with output titled "Rename Stash".
 */
package norterex;

final class RenameStashTask extends ConfirmOrDeclineAction {

   final RenameStashDialog dialog;
   final TaskQueue taskRunner;
   final RepositoryRoot repository;
   final TextSource2 commit;

   RenameStashTask(RenameStashDialog dialog, TaskQueue taskRunner, RepositoryRoot repository, TextSource2 commit) {
      this.dialog = dialog;
      this.taskRunner = taskRunner;
      this.repository = repository;
      this.commit = commit;
   }

   @Override
   protected void onConfirmed() {
      // The message is read at confirm time, not at construction, so the user's edits are used.
      String message = this.dialog.getMessage();
      this.taskRunner.execute(new RenameStashCommand(message, this.repository, this.commit), new BaseOutputSource("Rename Stash"));
   }
}
