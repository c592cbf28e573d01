/*
 * Confirmation callback that, once confirmed, queues saving a stash of the stored paths using the
 * dialog's message and its keep-index and keep-working-tree choices.
 */
package norterex;

import java.util.Collection;

final class SubmoduleRegisterTask extends ConfirmOrDeclineAction
{
	final StashSelectionDialog repo;

	final Collection paths;

	final TaskQueue listener;

	SubmoduleRegisterTask( StashSelectionDialog repo, Collection paths, TaskQueue listener )
	{
		super();
		this.repo = repo;
		this.paths = paths;
		this.listener = listener;
	}

	@Override
	protected void onConfirmed()
	{
		final StashSelectionDialog dialog = this.repo;
		StashOperations.queueSaveStashFiles( dialog.getMessage(), dialog.isKeepIndex(), dialog.isKeepWorkingTree(), this.paths, this.listener );
	}
}
