/*
 * A confirmation callback that wraps the action's one comment in a single-element list and hands
 * it to the owner's background deletion.
 */
package norterex;

import java.util.Collections;

class DeleteCommentCallback extends ConfirmedAction {
	final DeleteCommentAction action;

	DeleteCommentCallback(DeleteCommentAction action) {
		this.action = action;
	}

	@Override
	protected void onConfirmed() {
		action.owner.deleteCommentsInBackground(Collections.singletonList(action.comment));
	}
}
