/*
 * Base class for actions that rewrite commits picked in a stash view. A subclass supplies the
 * acceptance test and the work to do. This class adds the checks that come before that work. An
 * action applies only when there is a single selection and the subclass accepts the extra state.
 * Running it first calls AbstractCommitPanel.checkModifiable and then hands processNode to the
 * pushed-commit guard as the callback for confirmModifyPushed.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public abstract class AbstractModifyCommitsAction extends AbstractRepoTask {
	private final String key;
	private final PushedCommitGuard loader;

	protected abstract boolean isAcceptable(@NotNull CommitSelection2 selection);

	protected abstract void processNode(@NotNull CommitSelection2 selection);

	protected AbstractModifyCommitsAction(@NotNull String key, @NotNull StashViewModel request, @NotNull ViewActionContext context, @NotNull PushedCommitGuard loader) {
		super(request, context);
		this.key = key;
		this.loader = loader;
		this.register();
	}

	protected final boolean acceptsSelection(@NotNull StashViewModel request) {
		// Without a single selection the subclass test is never called, so isAcceptable does not
		// need to handle this case.
		if (request.getSingleSelection() == null) {
			return false;
		} else {
			return this.isAcceptable(request.getExtraState());
		}
	}

	protected final void handleSelection(@NotNull StashViewModel request) {
		this.loadNode(request.getExtraState());
	}

	protected void loadNode(CommitSelection2 selection) {
		// When the modifiability check fails, nothing further happens: the guard is not consulted
		// and processNode is not reached.
		if (AbstractCommitPanel.checkModifiable(this.key, selection, context.getDialogParent())) {
			this.loader.confirmModifyPushed(selection.getCommits(), () -> {
				this.processNode(selection);
			});
		}
	}

	@Override
	protected boolean isApplicableTo(@NotNull StashViewModel selectable) {
		return this.acceptsSelection(selectable);
	}

	@Override
	protected void performOn(@NotNull StashViewModel o) {
		this.handleSelection(o);
	}
}
