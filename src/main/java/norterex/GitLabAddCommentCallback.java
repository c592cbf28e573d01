package norterex;

/**
 * Callback run from the add-comment dialog; it reads the chosen reference and text, then queues
 * the request in the background.
 */
class GitLabAddCommentCallback extends BaseAction2 {

  final CommentDialog task;
  final RepositoryKey node;
  final Commit commit;
  final ProgressMonitor session;
  final GitLabHostingProvider owner;

  GitLabAddCommentCallback(
      GitLabHostingProvider provider,
      CommentDialog task,
      RepositoryKey node,
      Commit commit,
      ProgressMonitor session) {
    owner = provider;
    this.task = task;
    this.node = node;
    this.commit = commit;
    this.session = session;
  }

  @Override
  protected void getValue() {
    // The dialog reference is cast to a GitLab repository id because the dialog was filled with
    // GitLab repositories.
    GitLabRepositoryId commentId = (GitLabRepositoryId) task.getReference();
    String commentBody = task.getText();
    owner.taskRunner.getTaskQueue()
        .execute(
            new AddCommentTask(
                node,
                commentId,
                new GitLabCommentRequest(
                    owner.service,
                    owner.context,
                    commit,
                    null,
                    commentBody),
                owner.getCurrentPage(),
                session),
            new TaskName("Add Comment"));
  }
}
