/*
 * Background step that submits a pull-request review: it reads the chosen review state and comment
 * text from the page held by its job, then sends both, together with the action's pull request,
 * through PullRequestService.submitReview.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class CommentLoadOperation extends BaseReviewTask {

    final CommentLoadJob job;

    CommentLoadOperation(CommentLoadJob job, GitRepoSnapshot repository, DialogParent parent) {
        super(repository, parent);
        this.job = job;
    }

    @Override
    protected void runReview(
        @NotNull ClientEnvironment environment,
        @NotNull PersonInfo person,
        @NotNull OutputLineSink outputSink,
        @NotNull PathChangeListener listener,
        @NotNull ProgressMonitor monitor,
        @NotNull CancelToken cancelToken,
        @NotNull DialogParent dialogParent) throws NorteRexException {

        // The page values are read when the task runs, not when it was queued.
        ReviewState status = this.job.page.getReviewState();
        String comment = this.job.page.getComment();

        PullRequestService service = new PullRequestService(environment);
        service.submitReview(this.job.runnable.action.pullRequest, status, comment);
    }
}
