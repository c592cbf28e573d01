/*
 * View action that renames a selected remote. execute opens a RenameRemoteDialog seeded with the
 * old name and the current remote group names. RenameRemoteCallback queues the rename when the
 * dialog is confirmed.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class RenameRemoteAction extends RepositoryAction {
	private final RefTree remoteNames;

	public RenameRemoteAction(@NotNull ViewActionContext context, @NotNull RefTree remoteNames) {
		super(context);

		this.remoteNames = remoteNames;
	}

	@Override
	public boolean canExecute(@NotNull RepoView d) {
		RemoteUrlEntry remote = d.getBranchSelection().selectHead(null, true, true);
		if (remote == null)
			return d.getBranchTreeState().isAvailable();

		// A selected remote enables the action only if it is a Git remote and a repository is
		// open.
		return !remote.getEntry().isActive() && d.getHead() != null;
	}

	@Override
	public boolean isVisible(@NotNull RepoView d) {
		BranchSelectionState selection = d.getBranchSelection();

		// Visible only while the branches view has focus and its selection holds heads and nothing
		// unmatched.
		if (d.isBranchesFocused()) {
			if (selection.hasUnmatched()) {
				return false;
			}
			return selection.hasHeads();
		}

		return false;
	}

	@Override
	public int getPriority(@NotNull RepoView d) {
		// Priority is 1 when the branch selection yields a remote and -1 otherwise.
		return d.getBranchSelection().selectHead(null, true, false) != null ? 1 : -1;
	}

	@Override
	public void execute(@NotNull RepoView d) {
		RemoteUrlEntry remote = d.getBranchSelection().selectHead(d.getBranchTreeState().selectHead(true, false), true, false);
		if (remote == null) {
			d.deselect("Select the remote to rename.");

			return;
		}
		GitRepoSnapshot repository = Assertions.checkNotNull(d.getHead());
		// These names let the dialog reject a new name that is already in use.
		Set set = this.remoteNames.getGroupNames();
		String oldName = remote.getName();

		AbstractRenameDialog dialog = new RenameRemoteDialog(this, oldName, RemoteTexts.renameName(), "Change the name of an existing remote", "Provide the new name of the selected remote.", this.context.getDialogParent(), set);
		dialog.show(new RenameRemoteCallback(this, dialog, repository, oldName));
	}
}
