/*
 * Start-feature action built on AbstractStartBranchAction. It accepts only grouped branch
 * selections and gathers existing branch names and a suggested next feature name from the git-flow
 * operations. It then opens StartFeatureDialog with the configured feature prefix and a prompt
 * naming the develop branch.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class StartFeatureAction extends AbstractStartBranchAction {
    public StartFeatureAction(ViewActionContext actionContext, RepositoryContext repositoryContext, WindowStateProvider windowStateProvider) {
        super(actionContext, repositoryContext, windowStateProvider, true);
    }

    @Override
    protected boolean acceptsSelection(BranchSelectionState selection) {
        return selection.isGrouped();
    }

    @Override
    protected BlockSplit execute(ProviderChecker bca1) {
        GitFlowOperations operations = bca1.createChecker();
        // Pairs the existing branch names with the suggested next feature name for the start
        // dialog.
        BlockSplit split = new BlockSplit(operations.listBranchNames(), operations.nextFeatureName());
        return split;
    }

    @Override
    protected AbstractStartDialog createAction(Set set, ValueHolder2 valueHolder, String string, GitFlowConfig ref, boolean flag, WindowStateProvider windowStateProvider, DialogParent r) {
        // The prompt names the develop branch from the git-flow config, since the new feature
        // branch forks from it.
        return new StartFeatureDialog(this, ref.getFeaturePrefix(), set, valueHolder, string, "Feature", "feature", "Enter the name of the new feature branch. This operation will fork a new branch from the '" + ref.getDevelopBranch() + "' branch.", Icons.getFeatureStart(), windowStateProvider, r);
    }

    @Override
    protected String refresh() {
        // Title used for this action.
        return "Start Feature";
    }

    /**
     * These overrides only delegate to the base class.
     */
    @Override
    public void execute(@NotNull RepoView view) {
        super.execute(view);
    }

    @Override
    public boolean isVisible(@NotNull RepoView view) {
        return super.isVisible(view);
    }

    @Override
    public boolean canExecute(@NotNull RepoView view) {
        return super.canExecute(view);
    }
}
