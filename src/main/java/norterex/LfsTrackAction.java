/*
 * Menu action for nested repositories that opens an LFS track dialog for the selected items. It is
 * visible for any nested head, and the dialog's confirmation continues in LfsTrackTask.
 */
package norterex;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

/**
 * <i>LFS Track</i> menu action.
 */
public final class LfsTrackAction extends RepositoryAction {

	public LfsTrackAction(ViewActionContext ctx) {
		super(ctx);
	}

	@Override
	public boolean canExecute(@NotNull RepoView repoView) {
		GitRepoSnapshot repo = repoView.getHead();
		// Enabling requires a nested head, a non-empty selection, and at least one selected item
		// modified in the worktree.
		return repo != null && repo.isNested()
			&& repoView.getSelection().hasItems()
			&& repoView.getSelection().hasAnyWorktreeStateIn(FileStatusType.setOf(new FileStatusType[]{FileStatusType.MODIFIED}));
	}

	@Override
	public boolean isVisible(@NotNull RepoView repoView) {
		GitRepoSnapshot repo = repoView.getHead();
		return repo != null && repo.isNested();
	}

	@Override
	public void execute(@NotNull RepoView repoView) {
		GitRepoSnapshot repo = repoView.getHead();
		// A missing head or an empty selection makes this a silent no-op.
		if (repo == null) {
			return;
		}
		Collection items = repoView.getSelection().getItems();
		if (items.isEmpty()) {
			return;
		}

		LfsTrackDialog dialog = new LfsTrackDialog(items, context.getDialogParent());
		dialog.show(new LfsTrackTask(this, dialog, repo));
	}
}
