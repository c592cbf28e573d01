/*
 * On confirmation, reads the selected repository and the text from the editor page. It builds a
 * runner through the provider's comment source and queues it on the provider's task queue.
 */
package norterex;

class EditCommentAction2 extends ConfirmedAction
{
  final CommentEditorPage target;
  final PullRequestRecord ref;
  final GitRepoSnapshot location;
  final DialogParent dialogParent;
  final HostingCommentProvider owner;

  EditCommentAction2(HostingCommentProvider owner, CommentEditorPage target, PullRequestRecord ref, GitRepoSnapshot location, DialogParent monitor)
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
    // createForBranch gets the record and repository kept since construction. The provider's
    // current page and the dialog parent are read at confirmation time.
    MergeRunner2 runner = this.owner.createCommentSource().createForBranch(this.ref, text, this.location, reference, this.owner.currentPage, this.dialogParent);
    this.owner.taskRunner.getTaskQueue().execute(new MergeOperation4(this.location, reference, runner, this.owner.currentPage, this.dialogParent), new BaseOutputSource("Edit Comment"));
  }
}
