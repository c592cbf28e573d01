package norterex;

/**
 * Menu action that hands one sorted comment to the handler for editing.
 */
class RestoreCommentTask extends UiAction {
    final SortedCommentItem comment;
    final PullRequestReviewHandler owner;

    RestoreCommentTask(
        PullRequestReviewHandler owner,
        String name,
        SortedCommentItem comment) {
        super(name);
        this.owner = owner;
        this.comment = comment;
    }

    @Override
    protected void executeAction() {
        this.owner.openEditDialog(this.comment);
    }
}
