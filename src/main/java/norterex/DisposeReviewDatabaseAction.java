/*
 * Queues a ReviewDatabaseStep for the held session on the held task queue under the output title
 * "Dispose Review Database" when onConfirmed runs. The constructor only stores its three
 * collaborators.
 */
package norterex;

class DisposeReviewDatabaseAction extends ConfirmedAction {

    final TaskQueue queue;
    final GitRepoSnapshot session;
    final ReviewDatabaseConfigurator context;

    DisposeReviewDatabaseAction(
                                ReviewDatabaseConfigurator ctx,
                                TaskQueue      queue2,
                                GitRepoSnapshot         session2) {
        context  = ctx;
        queue   = queue2;
        session = session2;
    }

    @Override
    protected void onConfirmed() {
        // The step is handed this action itself along with the session.
        this.queue.execute(new ReviewDatabaseStep(this, this.session),
          new BaseOutputSource("Dispose Review Database"));
    }

}
