/*
 * Runs after the rebase-to-HEAD dialog is confirmed. It builds a rebase command for the stored
 * commit and branch and queues it under the owner's current label.
 */
package norterex;

class RebaseToHeadTask extends ConfirmOrDeclineAction
{
final TextSource2 commit;
final GitRepoSnapshot branch;
final DialogParent dialogParent;
final RebaseToHeadToolbarAction owner;

RebaseToHeadTask(RebaseToHeadToolbarAction owner, TextSource2 commit, GitRepoSnapshot branch, DialogParent parent)
  {
  this.owner= owner;
  this.commit= commit;
  this.branch= branch;
  this.dialogParent= parent;
  }

@Override
protected void onConfirmed()
  {
  CommandSource operation=GitRebaseTask.createForCommit(commit,branch,owner.settings,dialogParent);
  owner.repository.getTaskQueue().execute(operation,new BaseOutputSource(owner.getLabel()));
  }
}
