/*
 * Offers the finishing of a git-flow feature branch from the branch list. canExecute and isVisible
 * both read the git-flow config from the current head and test the first selected branch. execute
 * hands that branch, its tracked branch and its short name to the injected FeatureFinisher.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class FinishFeatureAction extends RepositoryAction {
    private final FeatureFinisher operation;

    public FinishFeatureAction(@NotNull final ViewActionContext context, final FeatureFinisher operation) {
        super(context);
        this.operation = operation;
    }

    @Override
    public boolean canExecute(@NotNull final RepoView view) {
        final GitRepoSnapshot head = view.getHead();
        if (head == null) {
            return false;
        }
        final GitFlowConfig repository = head.getSubmodules();
        if (repository == null) {
            return false;
        }

        final RefItem item = view.getBranchSelection().firstBranch();
        if (item == null) {
            return false;
        }

        final BranchName branch = item.getBranch();
        // Unlike isVisible, this also requires isBranch(), so a feature entry that fails
        // isBranch() leaves the action shown but not enabled.
        return branch.isBranch() && repository.isFeatureBranch(branch);
    }

    @Override
    public boolean isVisible(@NotNull final RepoView view) {
        final GitRepoSnapshot head = view.getHead();
        if (head == null) {
            return false;
        }
        final GitFlowConfig repository = head.getSubmodules();
        if (repository == null) {
            return false;
        }

        final RefItem item = view.getBranchSelection().firstBranch();
        if (item == null) {
            return false;
        }

        return repository.isFeatureBranch(item.getBranch());
    }

    @Override
    public void execute(@NotNull final RepoView view) {
        final BranchSelectionState selection = view.getBranchSelection();
        final GitRepoSnapshot repository = view.getCurrentHead();
        // The first branch is dereferenced with no null check, so execute expects a selected
        // branch, which is the state in which canExecute returns true.
        final RefItem item = selection.firstBranch();
        final BranchName trackedBranch = item.getTrackedBranch();
        operation.runFinish(repository, item.getBranch(), trackedBranch, item.getShortName());
    }
}
