/*
 * Offers to add a Git worktree for a local branch that has none yet. The action is available when
 * the first selected repository is Git and the view has a head snapshot. execute lists the local
 * branches, removes those already used by a worktree, and warns and stops if none remain.
 * Otherwise it opens CreateWorktreeDialog, whose confirmation runs CreateWorktreeTask.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class CreateWorktreeAction extends RepositoryAction {
    /**
     * WorktreeCreationJob reads this to register and refresh the new worktree.
     */
    final         RepositoryContext3        repository;
    /**
     * Passed to the dialog for its saved window settings.
     */
    private final WindowStateProvider  worktreeCommand;

    public CreateWorktreeAction(RepositoryContext3 repositoryContext, WindowStateProvider windowCommandFactory, ViewActionContext actionContext) {
        super(actionContext);
        this.repository = repositoryContext;
        this.worktreeCommand = windowCommandFactory;
    }

    @Override
    public boolean canExecute(@NotNull RepoView repoView) {
        if (repoView == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            Repository selectedRepository = repoView.getRepositorySelection().first();
            return selectedRepository != null && selectedRepository.isGit() && repoView.getHead() != null;
        }
    }

    @Override
    public void execute(@NotNull RepoView repoView) {
        if (repoView == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            Repository selectedRepository = repoView.getRepositorySelection().first();
            GitRepoSnapshot head = repoView.getHead();
            if (selectedRepository != null && head != null) {
                // These are the candidate branch refs; the heads of existing worktrees are
                // subtracted from them next.
                List branches = RefTarget.refsOf(repoView.getBranchSelection().getRefs().getBranches(false));
                WorktreeList worktreeList = head.getSections();
                // Without a worktree list, no branch is removed.
                if (worktreeList != null) {
                    branches.removeAll(worktreeList.getHeads());
                }
                if (branches.isEmpty()) {
                    MessageDialog dialog = MessageDialog.showWarning("Add Worktree", "No (more) local branches available.",
                            "You only can create worktrees for existing local branches that don't yet have an associated worktree.",
                            false,
                            context.getDialogParent());
                    dialog.show(OptionHandler.DUMMY);
                    return;
                }
                // The head's link becomes the dialog's source branch, and its root path becomes
                // the directory whose name and parent the default target is built from.
                CreateWorktreeDialog createWorktreeDialog = new CreateWorktreeDialog(
                        branches,
                        head.getLink(),
                        head.resolve(UnixPath.ROOT),
                        worktreeCommand,
                        context.getDialogParent());
                createWorktreeDialog.show(new CreateWorktreeTask(this, head, createWorktreeDialog, selectedRepository));
            }
        }
    }
}
