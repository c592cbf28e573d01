package norterex;

/**
 * Option handler that posts the text entered in the comment editor as a commit comment.
 */
class PostBitbucketServerCommentTask extends ConfirmOrDeclineAction {
  final CommentEditorPage task;
  final GitRepoSnapshot user;
  final TextSource2 revision;
  final DialogParent context;
  final BitbucketServerProvider provider;

  PostBitbucketServerCommentTask(BitbucketServerProvider provider, CommentEditorPage task, GitRepoSnapshot user, TextSource2 revision, DialogParent context) {
    this.provider = provider;
    this.task = task;
    this.user = user;
    this.revision = revision;
    this.context = context;
  }

  @Override
  protected void onConfirmed() {
    // The target repository and text are read when the handler runs, so they reflect the editor's
    // current state.
    RepositoryId2 repositoryId = (RepositoryId2)this.task.getSelectedRepo();
    String text = this.task.getText();
    // The commit comment is sent with no parent, through the action context's runner under the
    // "Add Comment" output label.
    this.provider.actionContext.getTaskQueue().execute(new MergeOperation4(this.user, repositoryId, new MergeCommitCommentAction(this.revision, null, text, this.provider.pullRequestProvider, this.provider.context), this.provider.getCurrentPage(), this.context), new BaseOutputSource("Add Comment"));
  }
}
