/*
 * Runs once the comment dialog is confirmed: it reads the dialog's text and queues a
 * SubmitCommentOperation, titled "Add Comment", on the owner's task queue, together with the
 * review source, parent id, target path and repository snapshot.
 */
package norterex;

class AddCommentJob extends ConfirmedAction {
    final CommentDialog dialog;
    final TextSource2 review;
    final Integer parentId;
    final UnixPath target;
    final GitRepoSnapshot source;
    final DialogParent parent;
    final PullRequestReviewHandler owner;

    AddCommentJob(
        PullRequestReviewHandler owner,
        CommentDialog dialog,
        TextSource2 review,
        Integer parentId,
        UnixPath target,
        GitRepoSnapshot source,
        DialogParent parent) {
        super();
        this.owner = owner;
        this.dialog = dialog;
        this.review = review;
        this.parentId = parentId;
        this.target = target;
        this.source = source;
        this.parent = parent;
    }

    @Override
    protected void onConfirmed() {
        // Read only after confirmation, because CommentDialog stores the pane text in
        // onAffirmation.
        String text = this.dialog.getCommentText();
        SubmitCommentOperation job = new SubmitCommentOperation(
            this.review,
            this.parentId,
            this.target,
            text,
            this.source,
            this.parent);
        // The submit is handed to the owner's task queue, so it does not run inside onConfirmed
        // itself.
        this.owner.uiHelper.getTaskQueue().execute(job, new BaseOutputSource("Add Comment"));
    }
}
