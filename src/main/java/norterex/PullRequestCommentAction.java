/*
 * Background work run after the assignee dialog is confirmed. It publishes a review for the pull
 * request with the dialog's resolved assignees and the reviewer. When the dialog produced a
 * comment, it also records that comment in the review database against the pull request's change
 * id, with metadata from the reviewer and the head commit.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class PullRequestCommentAction extends BaseReviewTask {
  final PullRequestOpenStep executor;

  PullRequestCommentAction(PullRequestOpenStep executor, GitRepoSnapshot session, DialogParent parent) {
    super(session, parent);
    this.executor = executor;
  }

  @Override
  protected void runReview(@NotNull ClientEnvironment environment, @NotNull PersonInfo reviewer, @NotNull OutputLineSink consoleLog, @NotNull PathChangeListener listener, @NotNull ProgressMonitor monitor, @NotNull CancelToken cancel, @NotNull DialogParent parent) throws NorteRexException {
    new PullRequestService(environment).publishReview(this.executor.task.task.pullRequest, null, this.executor.dialog.getResolvedAssignees(), reviewer);
    String comment = this.executor.dialog.getComment();
    if (comment != null) {
      ReviewDatabase database = new ReviewDatabase(environment);
      ReviewSubmission metadata = ReviewSubmission.of(reviewer, this.executor.task.task.pullRequest.getHeadCommit(), null);
      database.addReview(CommitTarget.ofNoteId(this.executor.task.task.pullRequest.getChangeId()), null, comment, metadata.toMap());
    }
  }
}
