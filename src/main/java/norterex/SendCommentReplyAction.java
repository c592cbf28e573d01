/*
 * On confirmation, takes the selected repository and the text from the editor page. It builds a
 * runner with createForRef and queues it on the provider's task queue under the label "Reply
 * Comment".
 */
package norterex;

class SendCommentReplyAction extends ConfirmedAction
{
  final CommentEditorPage target;
  final PullRequestRecord ref;
  final GitRepoSnapshot location;
  final DialogParent dialogParent;
  final HostingCommentProvider owner;

  SendCommentReplyAction(HostingCommentProvider owner, CommentEditorPage target, PullRequestRecord ref, GitRepoSnapshot location, DialogParent monitor)
  {
    this.owner = owner;
    this.target = target;
    this.ref = ref;
    this.location = location;
    this.dialogParent = monitor;
  }

  @Override
  protected void onConfirmed()
  {
    RepositoryIdentity reference = this.target.getSelectedRepo();
    String text = this.target.getText();
    // The record and repository kept since construction are combined with the provider's current
    // page and the dialog parent as they are at confirmation time.
    MergeRunner2 runner = this.owner.createCommentSource().createForRef(this.ref, text, this.location, reference, this.owner.currentPage, this.dialogParent);
    this.owner.taskRunner.getTaskQueue().execute(new MergeOperation4(this.location, reference, runner, this.owner.currentPage, this.dialogParent), new BaseOutputSource("Reply Comment"));
  }
}
