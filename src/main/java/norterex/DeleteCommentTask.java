package norterex;

/**
 * Menu action that hands one sorted comment to the handler for deletion.
 */
class DeleteCommentTask extends UiAction {

    final SortedCommentItem comment;
    final PullRequestReviewHandler owner;

    DeleteCommentTask(
        PullRequestReviewHandler owner,
        String name,
        SortedCommentItem comment) {
        super(name);
        this.owner = owner;
        this.comment = comment;
    }

    @Override
    protected void getIndex() {
        PullRequestReviewHandler.deleteComment(this.owner, this.comment);
    }
}
