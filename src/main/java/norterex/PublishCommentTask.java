/*
 * Menu action that asks for delete confirmation on one sorted comment through
 * CommentUtils.confirmDelete, using the owner's executor and dialog parent; once confirmed,
 * PublishCommentCallback performs the delete.
 */
package norterex;

import java.util.Collections;

class PublishCommentTask extends UiAction {
    final SortedCommentItem comment;
    final PullRequestReviewHandler owner;

    PublishCommentTask(PullRequestReviewHandler owner, String name, SortedCommentItem comment) {
        super(name);
        this.owner = owner;
        this.comment = comment;
    }

    @Override
    protected void executeAction() {
        CommentUtils.confirmDelete(
            Collections.singletonList(this.comment),
            this.owner.services.getExecutor(),
            new PublishCommentCallback(this),
            this.owner.uiHelper.getDialogParent());
    }


}
