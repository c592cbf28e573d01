/*
 * Confirmation callback of the edit dialog: it takes the confirmed text and queues an
 * EditCommentOperation titled "Edit Comment", which reads the comment to change back from this
 * job.
 */
package norterex;

class EditCommentJob extends ConfirmedAction {
    final CommentDialog dialog;
    final GitRepoSnapshot source;
    final DialogParent parent;
    final ReviewComment comment;
    final PullRequestReviewHandler owner;

    EditCommentJob(PullRequestReviewHandler owner,
                   CommentDialog dialog,
                   GitRepoSnapshot source,
                   DialogParent parent,
                   ReviewComment comment) {
        super();
        this.owner = owner;
        this.dialog = dialog;
        this.source = source;
        this.parent = parent;
        this.comment = comment;
    }

    @Override
    protected void onConfirmed() {
        String text = this.dialog.getCommentText();
        // The job passes itself in, so the operation reaches the comment through job.comment.
        this.owner.uiHelper.getTaskQueue().execute(
            new EditCommentOperation(this, this.source, this.parent, text),
            new BaseOutputSource("Edit Comment"));
    }
}
