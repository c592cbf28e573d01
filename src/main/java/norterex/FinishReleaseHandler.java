/*
 * Exposes the finish-release command. canExecute and isVisible decide from the git-flow config of
 * the current head and either the first selected branch, when the branch list has focus, or the
 * head's link otherwise. execute either opens the dialog at once for the selected branch or
 * schedules FinishReleaseSelectionChecker, which calls startFinish back for a head already on a
 * release branch. startFinish builds the message editor and FinishReleaseDialog and passes it a
 * FinishReleaseJob to run on confirmation.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FinishReleaseHandler extends RepositoryAction {
    private final PageSource repositories;
    private final RepositoryContext dispatcher;
    /**
     * One holder per handler, given to every dialog it opens, so a message left in it by one
     * finish pre-fills the next.
     */
    private final ValueHolder2 tagNameHolder = new ValueHolder2();

    private final WindowStateProvider uiSettings;

    public FinishReleaseHandler(@NotNull final PageSource repositories,
                                @NotNull final ViewActionContext context,
                                @NotNull final RepositoryContext dispatcher,
                                @NotNull final WindowStateProvider uiSettings) {
        super(context);
        this.repositories = repositories;
        this.dispatcher = dispatcher;
        this.uiSettings = uiSettings;
    }

    @Override
    public boolean canExecute(@NotNull final RepoView view) {
        final GitRepoSnapshot head = view.getHead();
        if (head == null) {
            return false;
        }
        final GitFlowConfig repository = head.getSubmodules();
        // An incomplete config disables the action; isVisible does not test this, so such a
        // repository shows the action but not enabled.
        if (repository == null || repository.isIncomplete()) {
            return false;
        }

        if (view.isBranchesFocused()) {
            final RefItem item = view.getBranchSelection().firstBranch();
            if (item == null) {
                return false;
            }
            final BranchName branch = item.getBranch();
            return branch.isBranch() && repository.isReleaseBranch(branch);
        }

        // Without branch focus the head's own branch decides, and a null link fails the test.
        final BranchName branch = head.getLink();
        return branch != null && repository.isReleaseBranch(branch);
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

        if (view.isBranchesFocused()) {
            final RefItem item = view.getBranchSelection().firstBranch();
            if (item == null) {
                return false;
            }
            return repository.isReleaseBranch(item.getBranch());
        }

        // Outside read-only mode the action is visible when the current branch is a release
        // branch.
        final BranchName branch = head.getLink();
        return branch != null && repository.isReleaseBranch(branch);
    }

    @Override
    public void execute(@NotNull final RepoView view) {
        if (!view.isBranchesFocused()) {
            // Uses the expanded paths rather than the selection; the checker calls startFinish
            // with a null release name, so the dialog speaks of the "current release".
            new FinishReleaseSelectionChecker(this, view.getExpandedPaths(), context, dispatcher).schedule();
        } else {
            final GitRepoSnapshot repository = view.getCurrentHead();
            final RefItem item = view.getBranchSelection().firstBranch();
            startFinish(repository, item.getBranch(), item.getShortName());
        }
    }

    void startFinish(final GitRepoSnapshot repository, final BranchName branch,
                     @Nullable final String releaseName) {
        final GitFlowConfig config = repository.getSubmodules();
        // With no git-flow config, no dialog opens and the call just returns.
        if (config == null) {
            return;
        }

        final DialogParent parent = context.getDialogParent();
        final TextOption messageEditor = CommitSupport.createDefaultCommitNode("Commit/Tag Message",
            repository, repositories, null, null, parent);

        // This flag enables the dialog's fetch and push boxes.
        final boolean enabled = GitFlowConfig.hasBranches(config, repository.getState());

        final FinishReleaseDialog dialog =
            new FinishReleaseDialog(branch, tagNameHolder, enabled, config, messageEditor, releaseName, context.getSettings(),
                uiSettings, parent);
        dialog.show(new FinishReleaseJob(this, dialog, repository, config, branch));
    }
}
