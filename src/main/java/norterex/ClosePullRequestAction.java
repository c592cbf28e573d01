/*
 * Runs as queued background work once closing is confirmed. It marks the pull request's commits as
 * reviewed for the reviewer. If the dialog returned a comment, it stores that comment as a review
 * on the pull request's change id, with metadata built from the reviewer and the head commit.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class ClosePullRequestAction extends BaseReviewTask {
  final ClosePullRequestStep executor;

  ClosePullRequestAction(ClosePullRequestStep executor, GitRepoSnapshot session, DialogParent parent) {
    super(session, parent);
    this.executor = executor;
  }

  @Override
  protected void runReview(@NotNull ClientEnvironment environment, @NotNull PersonInfo reviewer, @NotNull OutputLineSink consoleLog, @NotNull PathChangeListener listener, @NotNull ProgressMonitor monitor, @NotNull CancelToken cancel, @NotNull DialogParent parent) throws NorteRexException {
    new PullRequestService(environment).setCommitsReviewed(this.executor.task.pullRequest, null, reviewer);
    String comment = this.executor.dialog.getComment();
    // A null comment means the dialog supplied none, so no review entry is written.
    if (comment != null) {
      ReviewDatabase database = new ReviewDatabase(environment);
      ReviewSubmission metadata = ReviewSubmission.of(reviewer, this.executor.task.pullRequest.getHeadCommit(), null);
      database.addReview(CommitTarget.ofNoteId(this.executor.task.pullRequest.getChangeId()), null, comment, metadata.toMap());
    }
  }
}
