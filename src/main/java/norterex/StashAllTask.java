package norterex;

/**
 * Queues a full stash once the stash dialog is confirmed.
 */
final class StashAllTask extends ConfirmOrDeclineAction {

   final StashDialog owner;
   final RepositoryRoot repository;
   final AutoStashSettings settings;
   final TaskQueue taskRunner;

   StashAllTask(StashDialog owner, RepositoryRoot repository, AutoStashSettings settings, TaskQueue taskRunner) {
      this.owner = owner;
      this.repository = repository;
      this.settings = settings;
      this.taskRunner = taskRunner;
   }

   @Override
   protected void onConfirmed() {
      // Arguments fill message, keepIndex and keepWorkingTree in that order, so getMessage
      // lands in the message slot and isKeepIndex in the keepIndex slot.
      StashOperations.queueSaveStash(this.owner.getMessage(), this.owner.isKeepIndex(), this.owner.isKeepWorkingTree(), this.repository, this.settings, this.taskRunner);
   }
}
