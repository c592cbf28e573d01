/*
 * Handles confirmation of the edit-message dialog. It records the pending edit on the owning
 * command, then submits the subclass's edit command with a completion hook that clears that
 * record.
 */
package norterex;

class EditMessageAction extends ConfirmOrDeclineAction {

	final EditCommitMessageDialog2 dialog;
	final CommitInfo4 commit;
	final BlockSplit message;
	final EditCommitMessageCommand owner;


	EditMessageAction(EditCommitMessageCommand owner, EditCommitMessageDialog2 dialog, CommitInfo4 commit, BlockSplit message)
	{
		this.owner = owner;
		this.dialog = dialog;
		this.commit = commit;
		this.message = message;
	}


	@Override
	protected void onConfirmed ()
	{
		final String msg = dialog.getMessage();

		// Set before the command starts, so a run that never reaches onDone leaves these values
		// for the next execute to detect.
		owner.pendingMessage = commit.getCommitRef().getValue();
		owner.pendingOriginal = new BlockSplit(msg, message.getSecond());

		owner.context.getCommandHost().execute(
			owner.startEdit(commit, msg, (String) message.getSecond(), owner.callback,
				() -> {
					// Clearing both fields ends the failed-run offer for this commit.
					owner.pendingMessage = null;
					owner.pendingOriginal = null;
				}),
			new BaseOutputSource("Edit Commit Message"));
	}

}
