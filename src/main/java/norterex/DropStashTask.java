/*
 * Runs once the drop confirmation is accepted. It queues a DropStashOperation for the repository
 * and the stash list given at construction, with output titled "Drop Stash".
 */
package norterex;

import java.util.List;

final class DropStashTask extends ConfirmOrDeclineAction {

   final TaskQueue taskRunner;
   final RepositoryRoot repository;
   /**
    * Raw list of stash commits built by StashOperations.confirmDrop, handed to the operation as
    * received.
    */
   final List stashes;

   DropStashTask(TaskQueue taskRunner, RepositoryRoot repository, List stashes) {
      this.taskRunner = taskRunner;
      this.repository = repository;
      this.stashes = stashes;
   }

   @Override
   protected void onConfirmed() {
      this.taskRunner.execute(new DropStashOperation(this.repository, this.stashes), new BaseOutputSource("Drop Stash"));
   }
}
