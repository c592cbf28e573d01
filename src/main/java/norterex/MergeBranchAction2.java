/*
 * Repository action that merges the selected branch or tag. canExecute defers to
 * MergeSupport.isMergeable, and isVisible hides the action for some git-flow branch pairs. execute
 * checks HEAD before handing the selection to MergeSupport.mergeSelected, which installs the merge
 * runner on the task queue.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public final class MergeBranchAction2 extends RepositoryAction {
	private final ChooserContext repoModel;
	private final BranchCallback listener;

	public MergeBranchAction2(ChooserContext repoModel, ViewActionContext context, @NotNull BranchCallback listener) {
		super(context);
		this.repoModel = repoModel;
		this.listener = listener;
	}

	@Override
	public boolean canExecute(@NotNull RepoView d) {
		return MergeSupport.isMergeable(d.getBranchSelection());
	}

	@Override
	public boolean isVisible(@NotNull RepoView d) {
		BranchSelectionState selection = d.getBranchSelection();
		if (selection.hasBranches()) {
			RefItem local = selection.firstBranch();
			if (local != null) {
				GitRepoSnapshot repository = d.getHead();
				if (repository == null) {
					return true;
				} else {
					GitFlowConfig config = repository.getSubmodules();
					if (config == null) {
						return true;
					} else {
						BranchName current = repository.getLink();
						// Visible unless the selected branch is a git-flow feature branch and HEAD
						// is develop, master or another feature branch; for example, a feature
						// selected while on develop hides it, and a feature selected while on a
						// plain branch shows it.
						return !config.isFeatureBranch(local.getBranch()) || current == null || !Objects.equals(current, config.getDevelopRef()) && !Objects.equals(current, config.getMasterRef()) && !config.isFeatureBranch(current);
					}
				}
			} else {
				return true;
			}
		} else {
			// With no branch selected, only a tag selection keeps the action visible.
			return selection.hasTags();
		}
	}

	@Override
	public void execute(@NotNull RepoView d) {
		GitRepoSnapshot repository = Assertions.checkNotNull(d.getHead());
		// When checkHeadValid returns false, nothing is queued.
		if (checkHeadValid(repository, MergeTexts.rawName(), this.context.getDialogParent())) {
			BranchSelectionState selection = d.getBranchSelection();
			MergeSupport.mergeSelected(
				selection,
				this.repoModel.getClientFactory(),
				this.context.getTaskQueue(),
				this.listener,
				OutputPatterns.forMerge("git.merge.branch", this.context.getSuppressionStore())
			);
		}
	}
}
