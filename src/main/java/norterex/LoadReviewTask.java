/*
 * When onConfirmed runs, it takes the remote currently selected in the dialog and queues a
 * LoadReviewCallback that hands it to the PullRequestService target. The configurator's frame
 * supplies the queue, and its initialize title names the output.
 */
package norterex;

/** Loads the selected review into the review store. */
class LoadReviewTask extends ConfirmedAction {

    final RemoteSelectionDialog source;
    final GitRepoSnapshot session;
    final PullRequestService target;
    final ReviewDatabaseConfigurator context;

    LoadReviewTask(
                   ReviewDatabaseConfigurator   ctx,
                   RemoteSelectionDialog source,
                   GitRepoSnapshot           session2,
                   PullRequestService           target2) {
        context     = ctx;
        this.source   = source;
        session    = session2;
        target     = target2;
    }

    @Override
    protected void onConfirmed() {
        // The cast throws ClassCastException if the selection is not a NamedItem; a null selection
        // passes through to the callback unchanged.
        final NamedItem review = (NamedItem) this.source.getSelectedRemote();
        this.context.frame.getTaskQueue().execute(new LoadReviewCallback(this, session, review),
          this.context.getInitializeTitle());
    }

}
