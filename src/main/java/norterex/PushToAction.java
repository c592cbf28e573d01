/*
 * Menu item that pushes one branch name from a captured snapshot through the owning provider's
 * pusher.
 */
package norterex;

import java.util.Collections;

class PushToAction extends UiAction
{
final GitRepoSnapshot branch;
final BranchName ref;
final RepositoryNode selection;
final PushToProvider owner;

PushToAction(PushToProvider owner, String name, GitRepoSnapshot branch, BranchName ref, RepositoryNode selection)
  {
  super(name);
  this.owner= owner;
  this.branch= branch;
  this.ref= ref;
  this.selection= selection;
  }

@Override
protected void executeAction()
  {
  // The head is read again from the selection when the action runs; the stored snapshot is not
  // used for this.
  owner.pusher.pushRepository(branch,Collections.singletonList(ref),false,owner.repository.createTreeContext(selection.getHead()));
  }
}
