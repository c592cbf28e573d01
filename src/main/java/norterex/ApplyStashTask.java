/*
 * Runs once the user confirms the apply-stash options dialog. It reads the restore-index and drop
 * choices from those options and queues an ApplyStashOperation for the stash commit on the task
 * queue.
 */
package norterex;

final class ApplyStashTask extends ConfirmOrDeclineAction {

   final ApplyOptions options;
   final TaskQueue taskRunner;
   final RepositoryRoot repository;
   final TextSource2 commit;
   final DialogParent dialogParent;

   ApplyStashTask(ApplyOptions options, TaskQueue taskRunner, RepositoryRoot repository, TextSource2 commit, DialogParent progress) {
      this.options = options;
      this.taskRunner = taskRunner;
      this.repository = repository;
      this.commit = commit;
      this.dialogParent = progress;
   }

   @Override
   protected void onConfirmed() {
      boolean reinstateIndex = options.isRestoreIndexSelected();
      boolean drop = options.isDropSelected();
      // The output title follows the drop flag: with drop set it reads "Apply and Drop Stash",
      // otherwise "Apply Stash".
      this.taskRunner.execute(new ApplyStashOperation(this.repository, this.commit, reinstateIndex, drop, this.dialogParent), new BaseOutputSource(drop?"Apply and Drop Stash":"Apply Stash"));
   }
}
