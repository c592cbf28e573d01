/*
 * Background step that runs the hotfix finish with the options HotfixFinishPage captured, passing
 * them all to a single mergeBranchesWithHooks call, which also receives the fast-forward and
 * tag-overwrite prompts.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class HotfixFinishStep extends AbstractEnvironmentAction
{
    final BranchName hotfixBranch;
    final FastForwardPrompt fastForwardPrompt;
    final TagOverwritePolicy tagOverwritePolicy;
    final HotfixFinishPage page;

    HotfixFinishStep(HotfixFinishPage page,
                     RepositoryRoot repository,
                     GitFlowConfig config,
                     BranchName hotfixBranch,
                     FastForwardPrompt fastForwardPrompt,
                     TagOverwritePolicy tagOverwritePolicy)
    {
        super(repository, config);
        this.page = page;
        this.hotfixBranch = hotfixBranch;
        this.fastForwardPrompt = fastForwardPrompt;
        this.tagOverwritePolicy = tagOverwritePolicy;
    }

    @Override
    protected boolean doRun(@NotNull ProviderChecker provider,
                            @NotNull CommandListener commandListener,
                            @NotNull PathChangeListener changeListener)
            throws NorteRexException
    {
        // The message is parked in the shared holder before the merge and cleared only after it
        // returns, so if the call throws, the next finish dialog starts with this message.
        page.pendingMessage.setValue(page.savedMessage);

        // fetch, tag, tag name, delete, push, develop and message all come from the page;
        // tagVersion may be null when tagging is off.
        provider.createChecker().mergeBranchesWithHooks(hotfixBranch, page.fetchSelected, page.tagSelected, page.tagVersion, page.deleteBranchSelected, page.pushSelected,
                page.developSelected, page.savedMessage, fastForwardPrompt, tagOverwritePolicy, changeListener, commandListener);

        page.pendingMessage.setValue(null);

        return true;
    }
}
