/*
 * Handles a scheduled push for exactly one repository. When the branch selection has a head remote
 * entry, it offers to push that remote's branches to another remote. Otherwise it pushes the
 * selected branches, the selected tags or HEAD.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

class PushBranchOperation extends OperationApplicability {
	final BranchSelectionState selection;
	final PushBranchesAction action;

	PushBranchOperation(PushBranchesAction action, Set set, ViewActionContext context, RepositoryContext repositoryContext, BranchSelectionState selection) {
		super(set, context, repositoryContext);
		this.action = action;
		this.selection = selection;
	}

	@Override
	protected boolean isApplicable(@NotNull Set set) {
		// The set must hold exactly one element, and that element is cast to a GitRepoSnapshot.
		Assertions.check(set.size() == 1);
		final GitRepoSnapshot repo = (GitRepoSnapshot)set.iterator().next();
		final RemoteUrlEntry selectedRemote = selection.firstHead();
		if (selectedRemote != null) {
			action.pushToRemote(repo, selectedRemote);
		} else {
			action.pushSelection(repo, selection);
		}
		return true;
	}
}
