package norterex;

import org.jetbrains.annotations.NotNull;

public abstract class FilteredNodeView extends AbstractRepoTask {
	private final String key;
	private final PushedCommitGuard loader;

	/**
	 * Subclasses decide which commit selections the action applies to and perform the change once
	 * it is confirmed.
	 */
	protected abstract boolean isAcceptable(@NotNull CommitSelection2 selection);

	protected abstract void processNode(@NotNull CommitSelection2 selection);

	protected FilteredNodeView(@NotNull String key, @NotNull StashViewModel request, @NotNull ActionContext2 context, @NotNull PushedCommitGuard loader) {
		super(request, context);
		this.key = key;
		this.loader = loader;
		this.updateState();
	}

	protected final boolean acceptsSelection(@NotNull StashViewModel request) {
		// A selection without a repository is never acceptable.
		if (request.getSingleSelection() == null) {
			return false;
		} else {
			return this.isAcceptable(request.getSelection());
		}
	}

	protected final void handleSelection(@NotNull StashViewModel request) {
		this.loadNode(request.getSelection());
	}

	protected void loadNode(CommitSelection2 selection) {
		// The action runs only after two steps: the user confirms the action, then the guard
		// allows modifying commits that are already pushed.
		if (AbstractCommitPanel.confirm(this.key, selection, actionContext.getShell())) {
			this.loader.confirmModifyPushed(selection.getCommits(), () -> {
				this.processNode(selection);
			});
		}
	}

	@Override
	protected boolean acceptsSelection(@NotNull Selectable selectable) {
		return this.acceptsSelection((StashViewModel) selectable);
	}

	@Override
	protected void selectionChanged(@NotNull Object o) {
		this.handleSelection((StashViewModel) o);
	}
}
