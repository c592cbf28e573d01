/*
 * Runs when the merge dialog is confirmed. For a SERVER target it queues a ServerMergeOperation
 * that carries the dialog's commit message. For a LOCAL target it queues a checkout of the pull
 * request. Both tasks report to the same progress source.
 */
package norterex;

class MergeDispatchCallback extends ConfirmOrDeclineAction {
  final PullRequestMergePage mergeTask;
  final DialogParent dialogParent;
  final BaseOutputSource progress;
  final MergePullRequestOperation operation;
  
  MergeDispatchCallback(MergePullRequestOperation operation, PullRequestMergePage mergeTask, DialogParent repoAccess, BaseOutputSource progress) {
    this.operation = operation;
    this.mergeTask = mergeTask;
    this.dialogParent = repoAccess;
    this.progress = progress;
  }

  @Override protected void onConfirmed() {
    LocationType where = mergeTask.getMergeTarget();
    if(where == LocationType.SERVER) {
      String comment = mergeTask.getCommitMessage();

      // The operation's fields are passed in the constructor's order: the ServiceContext named
      // settings fills the context parameter, and the ChangeListener8 named repository fills the
      // change listener.
      ServerMergeOperation mergeOp = new ServerMergeOperation(operation.owner, operation.context, comment, operation.repository, operation.settings, operation.callback, dialogParent);
      operation.app.getTaskQueue().execute(mergeOp, progress);

    } else {
      // Only SERVER and LOCAL are handled; any other target fails this assertion.
      Assertions.check(where == LocationType.LOCAL);

      CheckoutPullRequestAction checkout = new CheckoutPullRequestAction(operation.owner.getPullRequest(), operation.context, BitbucketTerms.pullRequestNames);
      operation.app.getTaskQueue().execute(checkout, progress);
    }
  }
}
