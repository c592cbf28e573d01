/*
 * Start action for git-flow support branches. It is visible only for a pinned branch selection and
 * is disabled for an incomplete config, since allowRemote is false. It lists the existing support
 * names with a suggested next name, and builds a StartSupportDialog worded around the master
 * branch.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class SupportBranchStartAction extends AbstractStartBranchAction {
    public SupportBranchStartAction(@NotNull ViewActionContext context,
                                    @NotNull RepositoryContext repository,
                                    @NotNull WindowStateProvider settings) {
        super(context, repository, settings, false);
    }

    @Override
    protected boolean acceptsSelection(BranchSelectionState selection) {
        return selection.isPinned();
    }

    @Override
    protected String refresh() {
        // Also used as the output label when the confirmed operation is queued.
        return "Start Support Branch";
    }

    @Override
    protected BlockSplit execute(ProviderChecker checker) {
        GitFlowOperations stream = checker.createChecker();
        // The first part is the set of existing support names and the second the suggested name;
        // StartBranchClientJob unpacks them in that order.
        return new BlockSplit(stream.supportNames(),
                stream.nextSupportName());
    }

    @Override
    protected AbstractStartDialog createAction(Set set, ValueHolder2 owner, String fetchLabelId, GitFlowConfig submodules,
                                               boolean forcePull, WindowStateProvider repositoryState, DialogParent parent) {
        // The config supplies the support prefix and the master branch named in the hint and fetch
        // label; the literal support.start.fetch is passed as switchLabelId.
        return new StartSupportDialog(this, submodules.getSupportPrefix(), set,
                owner, fetchLabelId, "Support", "support",
                "Enter the name of the new support branch. " +
                        "This operation will fork a new branch from the '" +
                        submodules.getMasterBranch() + "' branch.",
                "Fetch from '" + submodules.getMasterBranch() + "' branch", context.getSettings(),
                "support.start.fetch", forcePull, null, repositoryState, parent);
    }
}
