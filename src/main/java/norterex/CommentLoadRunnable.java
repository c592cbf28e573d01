/*
 * Called through runInEdt to show the review page, prefilled with the entry's status and the
 * storage's status source, and it makes a CommentLoadJob the handler for the page's confirmation.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class CommentLoadRunnable implements EdtResult {
    final PullRequestEntry entry;
    final PullRequestIntegrateAction action;

    CommentLoadRunnable(PullRequestIntegrateAction action, PullRequestEntry entry) {
        this.action = action;
        this.entry = entry;
    }

    @Override
    public void runInEdt(@NotNull DialogParent dialogParent) {
        // A null entry gives the page a null preset state.
        ReviewState value = this.entry != null ? this.entry.getStatus() : null;

        ReviewPullRequestPage page = new ReviewPullRequestPage(
            value,
            this.action.context.getStorage().getStatusSource(),
            dialogParent);

        page.show(new CommentLoadJob(this, dialogParent, page));
    }
}
