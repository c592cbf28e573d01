/*
 * Holds a review and a PullRequestService. When onConfirmed runs, it queues an
 * UploadReviewCallback on the configurator frame's task queue under the configurator's initialize
 * title.
 */
package norterex;

/** Submits a task that passes the review to the review store. */
class UploadReviewTask extends ConfirmedAction {

    final GitRepoSnapshot session;
    final PullRequestService reviewStore;
    final NamedItem review;
    final ReviewDatabaseConfigurator context;

    UploadReviewTask(
                     ReviewDatabaseConfigurator   ctx,
                     GitRepoSnapshot                 session2,
                     PullRequestService           reviewStore2,
                     NamedItem               review2) {
        context     = ctx;
        session    = session2;
        reviewStore      = reviewStore2;
        review       = review2;
    }

    /** Action to be performed. */
    @Override
    protected void onConfirmed() {
        // The callback is given this task so it can read reviewStore and review when it runs.
        this.context.frame.getTaskQueue().execute(new UploadReviewCallback(this, session),
          this.context.getInitializeTitle());
    }

}
