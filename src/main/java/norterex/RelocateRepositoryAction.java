/*
 * Depending on whether the view has a head snapshot, either relocates a repository whose directory
 * is gone or opens its settings dialog. Relocation gives a directory chooser a
 * RelocateRepositoryCallback, which reads project and repositoryManager back from this action.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Action to change the, possibly relocated, path of a repository.
 */
public final class RelocateRepositoryAction extends RepositoryAction {

	/**
	 * Package-private so that RelocateRepositoryCallback can reach the project and the repository
	 * manager.
	 */
	final MissingRepositoryAction project;
	final ClientContext repositoryManager;

	/**
	 * Creates the action.
	 *
	 * @param project the project
	 * @param context the application context
	 * @param repositoryManager the repo manager
	 */
	public RelocateRepositoryAction(@NotNull MissingRepositoryAction project,
									@NotNull ViewActionContext context, @NotNull ClientContext repositoryManager) {
		super(context);
		this.project = project;
		this.repositoryManager = repositoryManager;
	}

	@Override
	public boolean canExecute(@NotNull RepoView view) {
		if (view.getHead() != null) {
			return true;
		}

		Set expanded = view.getExpandedPaths();
		Set selected = view.getSelectedPaths();
		// Without a head, exactly one path must be expanded or selected in total. For example, one
		// expanded and none selected passes, but one of each gives 2 and fails.
		return (expanded.size() + selected.size()) == 1;
	}

	@Override
	public void execute(@NotNull RepoView view) {
		DialogParent parent = context.getDialogParent();

		GitRepoSnapshot treeItem = view.getHead();
		if (treeItem == null) {
			// Only the first repository of the selection is relocated; if nothing is selected, the
			// action does nothing.
			Repository repository = view.getRepositorySelection().first();
			if (repository == null) {
				return;
			}

			relocateRepository(repository, parent);
			return;
		}

		// A null configuration ends the action without opening a dialog.
		NorteRexConfig settings = readConfiguration(treeItem, parent);
		if (settings == null) {
			return;
		}

		new RepositorySettingsDialog(settings, parent).show(OptionHandler.DUMMY);
	}

	/**
	 * Determines whether this action is visible.
	 *
	 * @param view The LogTree
	 */
	@Override
	public boolean isVisible(@NotNull RepoView view) {
		if (!canExecute(view)) {
			return false;
		}

		RepoItem item = view.getStatus().getItem();
		// A missing status item counts as visible; an item that no longer exists hides the action.
		return item == null || item.exists();
	}

	void relocateRepository(Repository repository, DialogParent parent) {
		DirectoryChooser.chooseDirectory(repository.getDirectory(), "If the repository has been relocated, select its new location.", parent, new RelocateRepositoryCallback(this, repository, parent));
	}
}
