/*
 * Base for node actions that either run a subclass operation on the node's pending item head or
 * fall back to a filter action. The framework hooks map onto the class's own methods:
 * isApplicableTo goes to canRun, computeApplicable goes to isUndoable, and performOn goes to run.
 * run first asks isBlocked, using the label and listener, whether to stop. Only after that does it
 * pick between performOperation and the filter.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

import static norterex.OperationPrecheck.isBlocked;
import static norterex.TextUtils.nullToEmpty;

abstract class AbstractCommitOperation extends ProjectActionBase {

	private final String 				label;
	private final RepositoryAction		filter;
	private final ViewActionContext		context;
	private final BranchCallback		listener;


	/**
	 * register() is called only after every field has been assigned.
	 */
	protected AbstractCommitOperation(@NotNull final String label,
									  @NotNull final RepositoryAction filter,
									  @NotNull final RepositoryNode node,
									  @NotNull final ViewActionContext context,
									  @NotNull final BranchCallback listener) {
		super(node);
		this.label = label;
		this.filter = filter;
		this.context = context;
		this.listener = listener;
		register();
	}


	/**
	 * The node counts as runnable when the filter can execute it, or else when it has a pending
	 * item whose head is set and which is not expanded.
	 */
	protected final boolean canRun(@NotNull RepositoryNode node) {
		if (filter.canExecute(node)) {
			return true;
		}
		return hasPendingCommit(node);
	}


	/**
	 * Applicability here combines the filter's visibility with the same pending-commit test used
	 * by canRun.
	 */
	protected final boolean isUndoable(@NotNull RepositoryNode node) {
		return filter.isVisible(node) || hasPendingCommit(node);
	}


	protected final void run(@NotNull RepositoryNode node) {
		GitRepoSnapshot repo = node.getHead();
		// A blocked repository ends the call here, so neither the subclass operation nor the
		// filter runs.
		if (isBlocked(repo, label, true, true, listener, context)) {
			return;
		}
		ItemDetails pending = node.getDetails(true);
		TaskQueue taskQueue = context.getTaskQueue();
		DialogParent dialogContext = context.getDialogParent();

		// A pending item with a non-null head goes to performOperation, and a null name becomes
		// empty via nullToEmpty. Otherwise, including when there are no details, the filter
		// executes the node.
		TextSource2 selected = pending != null ? pending.getHead() : null;
		if (selected != null) {
			performOperation(selected, nullToEmpty(pending.getName()), repo, taskQueue, dialogContext);
		} else {
			filter.execute(node);
		}
	}


	protected abstract void performOperation(@NotNull final TextSource2 selected, @NotNull String name, @NotNull GitRepoSnapshot repo, @NotNull TaskQueue taskQueue, @NotNull DialogParent dialogContext);


	/**
	 * Details are fetched with true, and all three conditions must hold.
	 */
	private boolean hasPendingCommit(@NotNull RepositoryNode node) {
		ItemDetails pending = node.getDetails(true);
		return pending != null && pending.getHead() != null && !pending.isExpanded();
	}


	@Override
	protected boolean isApplicableTo(@NotNull Object selectable) {
		return canRun((RepositoryNode)selectable);
	}


	@Override
	protected boolean computeApplicable(@NotNull Object selectable) {
		return isUndoable((RepositoryNode)selectable);
	}


	@Override
	protected void performOn(@NotNull Object selectable) {
		run((RepositoryNode)selectable);
	}
}
