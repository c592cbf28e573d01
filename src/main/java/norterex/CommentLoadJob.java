/*
 * Confirmation callback of the review page: once confirmed, it queues a CommentLoadOperation on
 * the action's task queue, titled with the action's label and run against the action's repository
 * snapshot.
 */
package norterex;

class CommentLoadJob extends ConfirmedAction {
    final DialogParent dialogParent;
    final ReviewPullRequestPage page;
    final CommentLoadRunnable runnable;

    CommentLoadJob(CommentLoadRunnable runnable, DialogParent dialogParent, ReviewPullRequestPage page) {
        super();
        this.runnable = runnable;
        this.dialogParent = dialogParent;
        this.page = page;
    }

    @Override
    protected void onConfirmed() {
        BaseOutputSource title = new BaseOutputSource(this.runnable.action.label);
        // The job passes itself to the operation, so the operation can read the page's state and
        // comment when it runs.
        this.runnable.action.serviceProvider.getTaskQueue().execute(
            new CommentLoadOperation(
                this,
                this.runnable.action.environmentSpec,
                this.dialogParent), title);
    }
}
