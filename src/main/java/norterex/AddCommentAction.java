/*
 * When the user confirms, reads the reply text from the comment dialog and hands it, with the
 * stored thread comment, to an AddCommentOperation. That operation is queued on the review
 * handler's task queue under the "Add Comment" output label.
 */
package norterex;

class AddCommentAction extends ConfirmedAction {
    final PullRequestReviewHandler owner;
    final CommentDialog draft;
    final GitRepoSnapshot context;
    final DialogParent dialogParent;
    final ReviewComment thread;

    AddCommentAction(PullRequestReviewHandler owner, CommentDialog draft, GitRepoSnapshot context, DialogParent callback, ReviewComment thread) {
        this.owner = owner;
        this.draft = draft;
        this.context = context;
        this.dialogParent = callback;
        this.thread = thread;
    }

    @Override
    protected void onConfirmed() {
        String x = this.draft.getCommentText();
        this.owner.uiHelper.getTaskQueue().execute(new AddCommentOperation(this, this.context, this.dialogParent, x), new BaseOutputSource("Add Comment"));
    }
}
