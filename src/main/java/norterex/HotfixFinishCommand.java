/*
 * Offers and launches the git-flow "finish hotfix" operation, either for the hotfix branch
 * selected in the branch list or for the checked-out branch of a repository chosen through
 * HotfixFinishSelectionTask. canExecute and isVisible allow the action only when the repository
 * snapshot carries a git-flow configuration and the relevant branch is a hotfix branch. execute
 * routes to startFinish, either directly or through the selection task, which calls back into it.
 * startFinish builds the message editor and a HotfixFinishPage, pairs the page with a
 * HotfixFinishRunnable and shows it, and the runnable queues the real work once the dialog is
 * confirmed.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class HotfixFinishCommand extends RepositoryAction
{
    @NotNull
    private final PageSource project;
    @NotNull
    private final RepositoryContext serviceLocator;
    @NotNull
    private final WindowStateProvider windowStateProvider;

    /**
     * One holder is handed to every page this command opens, so a message HotfixFinishStep left in
     * it after an unfinished run is offered again by the next dialog.
     */
    private final ValueHolder2<String> messageHolder = new ValueHolder2<String>();

    public HotfixFinishCommand(@NotNull PageSource project, @NotNull ViewActionContext context, @NotNull RepositoryContext serviceLocator, @NotNull WindowStateProvider windowStateProvider)
    {
        super(context);
        this.project = project;
        this.serviceLocator = serviceLocator;
        this.windowStateProvider = windowStateProvider;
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
        // Unlike isVisible, an incomplete configuration disables the action here, so the command
        // can be shown yet greyed out.
        if (config == null || config.isIncomplete())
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
            // In the branch list the first selected ref must pass isBranch and also be classed as
            // a hotfix branch by the configuration.
            return branch.isBranch() && config.isHotfixBranch(branch);
        }
        else
        {
            // Outside the branch list the checked-out branch decides; a null getLink disables the
            // action.
            BranchName currentBranch = repository.getLink();
            return currentBranch != null && config.isHotfixBranch(currentBranch);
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
            return config.isHotfixBranch(branch);
        }
        else
        {
            // The action is hidden whenever the branch list lacks focus, even though canExecute
            // may still return true there.
            return false;
        }
    }

    @Override
    public void execute(@NotNull final RepoView view)
    {
        if (!view.isBranchesFocused())
        {
            // The task resolves repositories from the expanded paths and calls startFinish with a
            // null description, which makes the page speak of the "current hotfix".
            new HotfixFinishSelectionTask(this, view.getExpandedPaths(), context, serviceLocator)
                    .schedule();
        }
        else
        {
            // Relies on canExecute having found a first selected branch; its short name becomes
            // the description shown in the dialog title and text.
            GitRepoSnapshot head = view.getCurrentHead();
            RefItem item = view.getBranchSelection().firstBranch();
            startFinish(head, item.getBranch(), item.getShortName());
        }
    }

    void startFinish(GitRepoSnapshot repository, BranchName hotfixBranch, @Nullable String branch)
    {
        GitFlowConfig config = repository.getSubmodules();
        if (config == null)
        {
            // Without a git-flow configuration nothing is shown and the call just returns.
            return;
        }

        DialogParent parent = context.getDialogParent();

        TextOption messageEditor = CommitSupport.createDefaultCommitNode("Commit/Tag Message", repository, project, null, null, parent);

        // This flag decides whether the page shows, and pre-checks, the fetch and push options.
        boolean mergeAllowed = GitFlowConfig.hasBranches(config, repository.getState());
        HotfixFinishPage page = new HotfixFinishPage(hotfixBranch, messageHolder, mergeAllowed, config, messageEditor, branch, context.getSettings(), windowStateProvider, parent);
        HotfixFinishRunnable runnable = new HotfixFinishRunnable(this, page, repository, config, hotfixBranch);
        // The runnable is only run if the user confirms, so nothing touches the repository when
        // the dialog is cancelled.
        page.show(runnable);
    }
}
