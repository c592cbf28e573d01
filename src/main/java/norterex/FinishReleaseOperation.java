/*
 * Runs the git-flow release finish with the options FinishReleaseDialog stored in onAffirmation,
 * passing along the dialog's prompts for fast-forward and tag-overwrite decisions.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class FinishReleaseOperation extends AbstractEnvironmentAction {
    final FinishReleaseDialog dialog;
    final BranchName branch;
    final FastForwardPrompt runner;
    final TagOverwritePolicy operation;

    FinishReleaseOperation(final FinishReleaseDialog dialog,
                           final RepositoryRoot repository,
                           final GitFlowConfig repository1,
                           final BranchName branch,
                           final FastForwardPrompt runner,
                           final TagOverwritePolicy operation) {
        super(repository, repository1);
        this.dialog = dialog;
        this.branch = branch;
        this.runner = runner;
        this.operation = operation;
    }

    @Override
    protected boolean doRun(@NotNull final ProviderChecker provider,
                            @NotNull final CommandListener listener,
                            @NotNull final PathChangeListener changeListener) throws NorteRexException {

        // Holds the message while the merge runs. It is cleared only after mergeIntoTarget
        // returns, so if that call throws, the holder keeps the message and the next finish dialog
        // from the same handler pre-fills it.
        dialog.tagName.setValue(dialog.commitMessage);

        final GitFlowOperations operations = provider.createChecker();
        operations.mergeIntoTarget(branch, dialog.fetch, dialog.tag, dialog.tagBranch, dialog.deleteBranch, dialog.push,
            dialog.commitMessage, runner, operation, changeListener, listener);

        dialog.tagName.setValue(null);

        // Success is reported whenever mergeIntoTarget returns; failures surface as
        // NorteRexException.
        return true;
    }
}
