/*
 * A menu action that asks the user to confirm deleting its one comment; on confirmation,
 * DeleteCommentCallback passes that comment to the owner's background delete.
 */
package norterex;

import java.util.Collections;

class DeleteCommentAction extends UiAction {
    final ProviderBackedComment comment;
	final HostingCommentProvider owner;

	DeleteCommentAction(HostingCommentProvider owner, String title, ProviderBackedComment comment) {
        super(title);
		this.owner = owner;
        this.comment = comment;
	}

	@Override
	protected void executeAction() {
		final ConfirmedAction task = new DeleteCommentCallback(this);
		CommentUtils.confirmDelete(Collections.singletonList(comment), owner.context.getExecutor(), task, owner.taskRunner.getDialogParent());
	}
}
