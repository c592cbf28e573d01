/*
 * Background step that integrates develop into a feature branch by passing the page's fetch and
 * rebase choices, the stash settings and a fast-forward prompt to a single performMerge call.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class IntegrateDevelopStep extends AbstractEnvironmentAction
{
    final BranchName branchName;
    final DialogParent dialogParent;
    final StashSettingsProvider stashSettingsProvider;
    final IntegrateDevelopPage page;

    IntegrateDevelopStep(IntegrateDevelopPage page, RepositoryRoot repository, GitFlowConfig gitFlowConfig, BranchName branchName, DialogParent dialogParent, StashSettingsProvider stashSettingsProvider)
    {
        super(repository, gitFlowConfig);
        this.page = page;
        this.branchName = branchName;
        this.dialogParent = dialogParent;
        this.stashSettingsProvider = stashSettingsProvider;
    }

    @Override
    protected boolean doRun(@NotNull ProviderChecker provider,
                            @NotNull CommandListener commandListener,
                            @NotNull PathChangeListener changeListener)
            throws NorteRexException
    {
        // A fresh fast-forward prompt titled like the dialog is created on each run;
        // rebaseSelected is true whenever no merge option was offered.
        provider.createChecker().performMerge(branchName, page.fetchSelected, page.rebaseSelected, new FastForwardPrompt(page.getTitle(), dialogParent), stashSettingsProvider, changeListener, commandListener, dialogParent);

        return true;
    }
}
