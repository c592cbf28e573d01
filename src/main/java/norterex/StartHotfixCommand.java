/*
 * Start-hotfix action built on AbstractStartBranchAction, which drives the shared start-branch
 * flow through the hooks overridden here. execute collects every branch name together with the
 * suggested next hotfix name, createAction builds a StartHotfixPage labelled for hotfixes and
 * seeded with the configured hotfix prefix and master branch, and refresh supplies the action
 * label.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class StartHotfixCommand extends AbstractStartBranchAction
{
    public StartHotfixCommand(@NotNull ViewActionContext context, @NotNull RepositoryContext serviceLocator, @NotNull WindowStateProvider windowStateProvider)
    {
        super(context, serviceLocator, windowStateProvider, false);
    }

    @Override
    protected boolean acceptsSelection(BranchSelectionState selection)
    {
        // Accepts a selection only when isHidden reports true.
        return selection.isHidden();
    }

    @Override
    protected BlockSplit execute(ProviderChecker provider)
    {
        GitFlowOperations operations = provider.createChecker();

        // Pairs every known branch name with the next proposed hotfix name for the dialog to use.
        return new BlockSplit(operations.listBranchNamesAll(), operations.nextHotfixName());
    }

    @Override
    protected AbstractStartDialog createAction(Set selectedRefs, ValueHolder2 pendingMessage, String messageTemplate, GitFlowConfig config, boolean canFetch, WindowStateProvider windowStateProvider, DialogParent parent)
    {
        // The fetch choice is remembered under "hotfix.start.fetch", and the text tells the user
        // that the new branch forks from the configured master branch.
        return new StartHotfixPage(this, config.getHotfixPrefix(), selectedRefs, pendingMessage, messageTemplate, "Hotfix", "hotfix", "Enter the name of the new hotfix branch. This operation will fork a new branch from the '" + config.getMasterBranch() + "' branch.", "Fetch from '" + config.getMasterBranch() + "' branch", context.getSettings(), "hotfix.start.fetch", canFetch, Icons.getBugfixStart(), windowStateProvider, parent);
    }

    @Override
    protected String refresh()
    {
        return "Start Hotfix";
    }

    /**
     * This override and the two below only delegate to the base class, so the behaviour is that of
     * AbstractStartBranchAction.
     */
    @Override
    public void execute(@NotNull RepoView view)
    {
        super.execute(view);
    }

    @Override
    public boolean isVisible(@NotNull RepoView view)
    {
        return super.isVisible(view);
    }

    @Override
    public boolean canExecute(@NotNull RepoView view)
    {
        return super.canExecute(view);
    }
}
