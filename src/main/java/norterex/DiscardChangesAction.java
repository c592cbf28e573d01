/*
 * Decides when discarding local changes is offered, and carries it out. For a single selected
 * directory, performOn defers the work by setting a DiscardFinishHandler as the settings runner.
 * Otherwise it filters the selected files by discardable status and goes straight to discardFiles.
 * The handler later calls back into the four handle*State methods, which intercept merging,
 * unshelving, rebasing and cherry-picking repositories with their own reset dialogs. Only if none
 * of them applies does it call discardFiles, which warns on an empty list and otherwise opens the
 * confirmation dialog.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class DiscardChangesAction extends MercurialActionBase
{
	/**
	 * File statuses whose changes can be undone; entries outside this set are filtered out before
	 * the dialog and do not enable the action.
	 */
	private static final Set discardableStates = StatusType.setOf(new StatusType[]{
	  StatusType.ADDED,
	  StatusType.COPIED,
	  StatusType.MISSING,
	  StatusType.MODIFIED,
	  StatusType.REMOVED});
	/**
	 * A single selected directory enables the action only when all its statuses fall within this
	 * set.
	 */
	private static final Set mergeStates = FileStatus.of(new FileStatus[]{FileStatus.MISSING, FileStatus.TRACKED});
	private final WindowStateProvider windowState;
	private final MercurialViewContext viewContext;

	public DiscardChangesAction(@NotNull HgRepositorySelection selectionModel, @NotNull WindowStateProvider windowState, @NotNull MercurialViewContext viewContext)
	{
		super(selectionModel, viewContext);

		if( selectionModel == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));
		} else if( windowState == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"1"}));
		} else if( viewContext == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"2"}));
		} else
		{
			this.windowState =  windowState;
			this.viewContext = viewContext;
			register();
		}
	}

	@Override
	protected void performOn(@NotNull HgRepositorySelection event)
	{
		if( event == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));
		} else
		{
			SetRefFilter filter = new SetRefFilter(discardableStates);
			// A single directory selection takes the deferred path; the same node is passed as
			// both changeset and node, so the handler can later read its repository through
			// getTarget.
			final LocalChange commitSelection = event.getDirectoryModel().getSingle();
			if(commitSelection != null)
			{
				ChangesNode localChanges = commitSelection.getNode();
				viewContext.getSettings().setRunner(new DiscardFinishHandler(this, filter, localChanges, localChanges));
			}
			else
			{
				// Without a directory selection, only the selected list entries with a discardable
				// status are collected; an empty result leads to the warning in discardFiles.
				EntryList entries = EntryList.fromSource(event.getListModel(), new SetRefFilter(discardableStates));
				discardFiles(entries);
			}

		}
	}

	@Override
	protected boolean isApplicableTo(@NotNull HgRepositorySelection event)
	{
		if( event == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));
		} else
		{
			boolean result;
			final Selection fileSelection = event.getListModel();

			// The checks run in order. Any discardable file in the list enables the action at
			// once; otherwise a focused branches view disables it; otherwise exactly one directory
			// must be selected, with all its statuses MISSING or TRACKED. For example, a list with
			// no discardable files, branches not focused and one tracked folder selected yields
			// true.
			if(fileSelection.hasAnyStatus(discardableStates))
			{
				result = true;
			}
			else if(event.isBranchesFocused())
			{
				result = false;
			}
			else
			{
				final CommitSelection commitSelection = event.getDirectoryModel();
				result = commitSelection.isSingle() && commitSelection.isSubsetOf(mergeStates);
			}

			return result;
		}
	}

	/**
	 * Shows a non-blocking warning when nothing remains to discard; otherwise the entries go to a
	 * DiscardDialog, and show receives a DiscardTask tied to this action.
	 */
	void discardFiles(EntryList entries) {
		if(entries.isEmpty()) {
			Dialogs.showWarningAsync(DiscardStrings.getName(), "There is nothing to discard.", "No changed files were found in your repository.", false, viewContext.getDialogParent());
		} else
		{
			DiscardDialog dialog = new DiscardDialog(entries, windowState, viewContext.getDialogParent());
			DiscardTask task = new DiscardTask(this, dialog);
			dialog.show(task);
		}
	}

	/**
	 * Runs a prepared command through the settings, labelling its output source "Discard".
	 */
	void runDiscardJob(final CommandContext command)
	{
		viewContext.getSettings().execute(command, new BaseOutputSource("Discard"));
	}

	/**
	 * Each handle*State method returns true when it has taken over the request for its repository
	 * state, which stops the caller from discarding files. A null repository or any other state
	 * returns false. Merging offers its reset through RevertFilesTask.
	 */
	boolean handleMergeState(HgRepositoryNode repository) {
		if(repository != null && repository.getKind() == HgRepositoryState.MERGING) {
			CheckboxDialog resetDialog = new CheckboxDialog(DiscardStrings.getName(), "Do you want to reset your working directory?", "Your working directory is in 'merging' state. You may reset it to get out of this state and freshly start over with the merge afterwards.", DiscardStrings.getButtonText(), false, null, viewContext.getDialogParent());
			resetDialog.show(new RevertFilesTask(this, repository));
			return true;
		} else
		{
			return false;
		}
	}

	/**
	 * An unshelving repository goes to the unshelve confirmation instead of the normal discard.
	 */
	boolean handleResetState(HgRepositoryNode repository) {
		if(repository != null && repository.getKind() == HgRepositoryState.UNSHELVING) {
			UnshelveAction.confirmUnshelve(false, true, repository, viewContext);
			return true;
		} else
		{
			return false;
		}
	}

	/**
	 * Rebasing offers its reset through RevertAllTask.
	 */
	boolean handleRebaseState(HgRepositoryNode repository) {
		if(repository != null && repository.getKind() == HgRepositoryState.REBASING) {
			CheckboxDialog resetDialog = new CheckboxDialog(DiscardStrings.getName(), "Do you want to reset your working directory?", "Your working directory is in 'rebasing' state. You may reset it to get out of this state and freshly start over with the rebase afterwards.", DiscardStrings.getButtonText(), false, null, viewContext.getDialogParent());
			resetDialog.show(new RevertAllTask(this, repository));
			return true;
		} else
		{
			return false;
		}
	}

	/**
	 * Cherry-picking offers its reset through RevertPatchTask.
	 */
	boolean handleCherryPickState(HgRepositoryNode repository) {
		if( repository != null && repository.getKind() == HgRepositoryState.CHERRY_PICKING) {
			CheckboxDialog resetDialog = new CheckboxDialog(DiscardStrings.getName(), "Do you want to reset your working directory?", "Your working directory is in 'cherry-picking' state. You may reset it to get out of this state and freshly start over with the cherry-pick afterwards.", DiscardStrings.getButtonText(), false, null, viewContext.getDialogParent());
			resetDialog.show(new RevertPatchTask(this, repository));
			return true;
		} else
		{
			return false;
		}
	}

}
