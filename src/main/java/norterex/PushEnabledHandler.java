/*
 * Push action for a repository selection. It judges from a RepoSnapshot of the selection whether
 * pushing applies and, when run, creates a PushExecutor that shows the push dialogs. The
 * constructor checks its arguments and keeps the factory, view context and window-state provider,
 * which PushExecutor reads back through its outer reference. It then registers the action.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class PushEnabledHandler extends MercurialActionBase
{
	@Override
	protected boolean computeApplicable(@NotNull final HgRepositorySelection event)
	{
		if (event == null) throw new IllegalArgumentException("Argument " + 0 + " for @NotNull parameter must not be null");
		final RepoSnapshot snapshot = event.getBranchModel();
		final boolean hasBookmark = snapshot.getSingleBookmark() != null;
		final boolean hasBranch = snapshot.getSingleBranch() != null;
		final boolean hasFile = snapshot.getSingleFile() != null;
		// With a single bookmark, branch or file picked, the action always applies. Otherwise it
		// needs one selected repository node with at least one remote; for example, no ref picked
		// and zero remotes gives false.
		if (!hasBookmark && !hasFile && !hasBranch) {
			final HgRepositoryNode repoNode = event.getSingleSelection();
			return repoNode != null && repoNode.getRefStatus().getRemotes().size() >= 1;
		}
		return true;
	}

	@Override
	protected boolean isApplicableTo(@NotNull final HgRepositorySelection event)
	{
		if (event == null) throw new IllegalArgumentException("Argument " + 0 + " for @NotNull parameter must not be null");
		final RepoSnapshot snapshot = event.getBranchModel();
		// Blocked only when the working copy is dirty and the snapshot has no files, branches or
		// bookmarks; a clean snapshot always passes.
		return !snapshot.isDirty() || snapshot.hasFiles() || snapshot.hasBranches() || snapshot.hasBookmarks();
	}

	@Override
	protected void performOn(@NotNull final HgRepositorySelection event)
	{
		if (event == null) throw new IllegalArgumentException("Argument " + 0 + " for @NotNull parameter must not be null");
		final RepoSnapshot snapshot = event.getBranchModel();
		// The handler is passed twice, as outer and as the UiAction, together with the same
		// snapshot, so the executor can tell which single ref was picked.
		new PushExecutor(this, event, viewContext, branchSelectorFactory, this, snapshot).subscribe();
	}

	final BranchSelectorFactory branchSelectorFactory;
	final MercurialViewContext viewContext;
	final WindowStateProvider helpContext;

	public PushEnabledHandler(@NotNull final BranchSelectorFactory branchSelectorFactory, @NotNull final HgRepositorySelection event, @NotNull final MercurialViewContext viewContext, @NotNull final WindowStateProvider helpContext)
	{
		super(event, viewContext);
		if (branchSelectorFactory == null) throw new IllegalArgumentException("Argument " + 0 + " for @NotNull parameter must not be null");
		if (event == null) throw new IllegalArgumentException("Argument " + 1 + " for @NotNull parameter must not be null");
		if (viewContext == null) throw new IllegalArgumentException("Argument " + 2 + " for @NotNull parameter must not be null");
		if (helpContext == null) throw new IllegalArgumentException("Argument " + 3 + " for @NotNull parameter must not be null");
		this.branchSelectorFactory = branchSelectorFactory;
		this.viewContext = viewContext;
		this.helpContext = helpContext;

		register();
	}
}
