/*
 * After the user confirms, queues a RemoveBranchesOperation for a single branch on the owner's
 * task queue, with its output labelled "Delete Branch".
 */
package norterex;

import java.util.Collections;

class DeleteBranchJob extends ConfirmedAction {

  final RepositoryRoot monitor;

  final BranchName branch;

  final DeleteBranchMenuContext owner;

  DeleteBranchJob(DeleteBranchMenuContext owner, RepositoryRoot repo, BranchName ref) {
    this.owner = owner;
    this.monitor = repo;
    this.branch = ref;
  }

  @Override
  protected void onConfirmed() {
    final OutputSource out = new BaseOutputSource("Delete Branch");
    owner.host.getTaskQueue().execute(new RemoveBranchesOperation(monitor,
        Collections.singletonList(branch)), out);
  }
}
