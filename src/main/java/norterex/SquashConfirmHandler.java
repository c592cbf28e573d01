/*
 * Handles confirmation of the squash dialog. It starts the owner's squash command for the range
 * from the first to the last checked commit, with the dialog's message and authorship choice.
 */
package norterex;

import java.util.List;

class SquashConfirmHandler extends ConfirmOrDeclineAction {

	final SquashCommitsDialog dialog;
	final List commits;
	final SquashCommand owner;


	SquashConfirmHandler(SquashCommand owner, SquashCommitsDialog dialog, List commits)
	{
		this.owner = owner;
		this.dialog = dialog;
		this.commits = commits;
	}


	@Override
	protected void onConfirmed ()
	{
		// The message must be non-null here; the dialog stores it on affirmation.
		String message = Assertions.checkNotNull(dialog.getMessage());
		// Null when the authorship list was not shown.
		CommitInfo4 authorshipFrom = dialog.getAuthorshipCommit();

		owner.context.getCommandHost().execute(
			owner.startSquash(
				(CommitInfo4) commits.get(0),
				(CommitInfo4) commits.get(commits.size() - 1),
				message,
				authorshipFrom,
				owner.callback),
			new BaseOutputSource("Squash Commits"));
	}

}
