package norterex;

/**
 * Menu action that hands one sorted comment to the handler for a reply.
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
    protected void executeAction() {
        this.owner.openReplyDialog(this.comment);
    }
}
