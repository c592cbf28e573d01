/*
 * Node action that hands both its applicability check and its execution to a ModifyCommitAction.
 * That action is built from the finished listener and the context, and each call passes it the
 * node's ref selection.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class ModifyOrSplitCommitAction extends ProjectActionBase {

	private final ModifyCommitAction	checker;


	public ModifyOrSplitCommitAction(@NotNull final RepositoryNode selectable,
								  @NotNull final BranchCallback finishedListener,
								  @NotNull final ViewActionContext context) {
		super(selectable);
		checker = new ModifyCommitAction(finishedListener, context);
		// register() runs only after the checker has been created.
		register();
	}


	protected boolean canApply(@NotNull RepositoryNode node) {
		// The action is applicable only when the checker reports an editable commit in the node's
		// current ref selection.
		return checker.hasEditableCommit(node.getRefSelection());
	}


	protected void applyChange(@NotNull RepositoryNode node) {
		checker.modifyOrSplit(node.getRefSelection());
	}


	@Override
	protected boolean isApplicableTo(@NotNull Object node) {
		return canApply((RepositoryNode)node);
	}


	@Override
	protected void performOn(@NotNull Object node) {
		applyChange((RepositoryNode)node);
	}
}
