/*
 * Offers and launches integrating the develop line into a feature branch, either the branch
 * selected in the branch list or the checked-out one. canExecute and isVisible require a git-flow
 * configuration and a feature branch. execute picks the branch and its upstream and hands them,
 * with the optional description, to a ReleaseOperation set as the task queue's runner.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class IntegrateDevelopCommand extends RepositoryAction
{
    @NotNull
    final StashSettingsProvider options;
    @NotNull
    final ViewProvider project;

    public IntegrateDevelopCommand(@NotNull ViewActionContext context, @NotNull StashSettingsProvider options, @NotNull ViewProvider project)
    {
        super(context);
        this.options = options;
        this.project = project;
    }

    @Override
    public boolean canExecute(@NotNull final RepoView view)
    {
        GitRepoSnapshot repository = view.getHead();
        if (repository == null)
        {
            return false;
        }

        GitFlowConfig config = repository.getSubmodules();
        if (config == null)
        {
            return false;
        }

        if (view.isBranchesFocused())
        {
            RefItem item = view.getBranchSelection().firstBranch();
            if (item == null)
            {
                return false;
            }
            BranchName branch = item.getBranch();
            // The selected ref must pass isBranch and be classed as a feature branch by the
            // configuration.
            return branch.isBranch() && config.isFeatureBranch(branch);
        }
        else
        {
            // Outside the branch list the checked-out branch decides, and a null one disables the
            // action.
            BranchName currentBranch = repository.getLink();
            return currentBranch != null && config.isFeatureBranch(currentBranch);
        }
    }

    @Override
    public boolean isVisible(@NotNull RepoView view)
    {
        GitRepoSnapshot repository = view.getHead();
        if (repository == null)
        {
            return false;
        }

        GitFlowConfig config = repository.getSubmodules();
        if (config == null)
        {
            return false;
        }

        if (view.isBranchesFocused())
        {
            RefItem item = view.getBranchSelection().firstBranch();
            if (item == null)
            {
                return false;
            }
            BranchName branch = item.getBranch();
            return config.isFeatureBranch(branch);
        }
        else
        {
            // Hidden unless the branch list is focused, although canExecute may still be true
            // there.
            return false;
        }
    }

    @Override
    public void execute(@NotNull final RepoView view)
    {
        // Throws if there is no head, relying on canExecute having been checked first.
        GitRepoSnapshot head = Assertions.checkNotNull(view.getHead());
        if (!view.isBranchesFocused())
        {
            BranchName currentBranch = head.getLink();
            if (currentBranch == null)
            {
                return;
            }
            // For the checked-out branch the repository's upstream is used, and the null
            // description makes the dialog say "current feature".
            startIntegrate(head, currentBranch, head.getUpstream(), null);
        }
        else
        {
            RefItem item = view.getBranchSelection().firstBranch();
            // For a selected branch its own tracked branch is the remote counterpart, which may be
            // null.
            BranchName upstream = item.getTrackedBranch();
            startIntegrate(head, item.getBranch(), upstream, item.getShortName());
        }
    }

    private void startIntegrate(GitRepoSnapshot repository, BranchName branchName, @Nullable BranchName remoteBranch, @Nullable String branchDesc)
    {
        // ReleaseOperation receives the command itself, through which it can reach the
        // package-visible options and project fields.
        context.getTaskQueue().setRunner(new ReleaseOperation(this, repository, branchName, remoteBranch, branchDesc));
    }
}
