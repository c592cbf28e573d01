/*
 * Branch-rename action for a repository node, registered as soon as it is built. It applies when
 * the first selected branch is tracking, is enabled only for a single selected branch, and opens
 * the rename dialog with the context's task queue and dialog parent.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class RenameSelectedBranchAction extends ProjectActionBase<RepositoryNode> {
	private final ViewActionContext context;

	public RenameSelectedBranchAction( @NotNull RepositoryNode tree, @NotNull ViewActionContext ctx) {
		super(tree);
		this.context=ctx;
		register();
	}

	@Override
	protected boolean isApplicableTo( @NotNull RepositoryNode node) {
		return RenameBranchAction.isTracking(node.getBranchSelection().firstBranch());
	}

	@Override
	protected boolean computeApplicable( @NotNull RepositoryNode node) {
		return node.getBranchSelection().hasSingleBranch();
	}

	@Override
	protected void performOn( @NotNull RepositoryNode node) {
		RenameBranchAction.showRenameDialog(node.getBranchSelection(),context.getTaskQueue(),context.getDialogParent());
	}
}
