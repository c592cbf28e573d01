/*
 * Forwards every change in a watched editor to the merge dialog, so the commit message editor's
 * enabled state follows the selected option.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class MergeDialogListener implements EditorListener
{
	final PullRequestMergeDialog dialog;

	MergeDialogListener(final PullRequestMergeDialog mergeDialog)
	{
		dialog = mergeDialog;
	}

	@Override
	public void editorChanged(@NotNull final CheckableEditor source)
	{
		dialog.refreshCommitMessage();
	}

}
