/*
 * Callback attached to the add-comment editor page. On confirmation it reads the chosen repository
 * and the text from that page and queues a GitLabCommentAction, wrapped in a MergeOperation4, on
 * the provider's task queue, labelled "Add Comment".
 */
package norterex;

class GitLabAddCommentCallback extends ConfirmedAction {

  final CommentEditorPage task;
  final GitRepoSnapshot node;
  final TextSource2 commit;
  final DialogParent dialogParent;
  final GitLabHostingProvider owner;

  GitLabAddCommentCallback(
      GitLabHostingProvider provider,
      CommentEditorPage task,
      GitRepoSnapshot node,
      TextSource2 commit,
      DialogParent session) {
    owner = provider;
    this.task = task;
    this.node = node;
    this.commit = commit;
    this.dialogParent = session;
  }

  @Override
  protected void onConfirmed() {
    // The selection must be a GitLabRepositoryId. Any other selected type makes this cast throw
    // ClassCastException.
    GitLabRepositoryId commentId = (GitLabRepositoryId) task.getSelectedRepo();
    String commentBody = task.getText();
    // The current page is read from the owner when the user confirms, not when the callback is
    // constructed.
    owner.taskRunner.getTaskQueue()
        .execute(
            new MergeOperation4(
                node,
                commentId,
                new GitLabCommentAction(
                    owner.service,
                    owner.context,
                    commit,
                    null,
                    commentBody),
                owner.getCurrentPage(),
                dialogParent),
            new BaseOutputSource("Add Comment"));
  }
}
