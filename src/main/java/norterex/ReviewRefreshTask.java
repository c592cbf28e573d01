package norterex;

/** Submits a task that pushes the selected item to the review database. */
class ReviewRefreshTask extends ConfirmedAction {

    final TaskQueue queue;
    final GitRepoSnapshot session;
    final RemoteSelectionDialog source;
    final ReviewDatabaseConfigurator context;

    ReviewRefreshTask(
                      ReviewDatabaseConfigurator   ctx,
                      TaskQueue        queue2,
                      GitRepoSnapshot           session2,
                      RemoteSelectionDialog source2) {
        context     = ctx;
        queue      = queue2;
        session    = session2;
        source = source2;
    }

    /** Action to be performed. */
    @Override
    protected void onConfirmed() {
        // Uses the queue given at construction rather than the frame's queue, and the source item
        // is read only when the callback runs.
        this.queue.execute(new ReviewRefreshCallback(this, this.session), this.context.getInitializeTitle());
    }

}
