/*
 * Answers the failed-run choice dialog of EditCommitMessageCommand by opening the editor with
 * either the message remembered from the failed run or the commit's own message.
 */
package norterex;

class ChooseMessageAction extends TwoOptionHandler {

	final CommitInfo4 commit;
	final DialogParent context;
	final BlockSplit message;
	final EditCommitMessageCommand owner;


	ChooseMessageAction(EditCommitMessageCommand owner, CommitInfo4 commit, DialogParent context, BlockSplit message)
	{
		this.owner = owner;
		this.commit = commit;
		this.context = context;
		this.message = message;
	}


	@Override
	protected void onPrimary ()
	{
		// Reads pendingOriginal when the button is handled, not when this action is built.
		owner.openEditor(owner.pendingOriginal, commit, context);
	}


	@Override
	protected void onSecondary ()
	{
		owner.openEditor(message, commit, context);
	}

}
