/*
 * Once the comment editor is confirmed, reads the chosen repository and the typed text from the
 * dialog and queues an "Add Comment" background operation for the line, version and side that the
 * originating action captured.
 */
package norterex;

class AddCommentCallback extends ConfirmedAction {
	final CommentEditorPage dialog;
	final AddLineCommentAction action;

	AddCommentCallback(AddLineCommentAction action, CommentEditorPage dialog) {
		this.action = action;
		this.dialog = dialog;
	}

	@Override
	protected void onConfirmed() {
		final RepositoryIdentity reference = dialog.getSelectedRepo();
		final String message = dialog.getText();

		// The owner's current page is read here, when the user confirms, not when the menu action
		// was built.
		final MergeRunner2 operation = action.owner.createCommentSource().createForRequest(action.key, VersionRef.of(action.version, action.line, action.useSide), message, action.node, reference, action.owner.context, action.owner.currentPage, action.dialogParent);
		action.owner.taskRunner.getTaskQueue().execute(new MergeOperation4(action.node, reference, operation, action.owner.currentPage, action.dialogParent), new BaseOutputSource("Add Comment"));
	}
}
