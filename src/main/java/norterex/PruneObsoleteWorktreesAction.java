/*
 * Offers to prune worktrees of a Git repository whose head snapshot has a worktree list. execute
 * shows a warning instead of acting when that list reports errors. Otherwise it copies the
 * worktree directories into a new set and queues FindPrunableWorktreesTask with it. pruneWorktrees
 * queues a WorktreePruneTask for a given set of directories on the same task queue.
 */
package norterex;

import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class PruneObsoleteWorktreesAction extends RepositoryAction {
    final         RepositoryContext3        repository;
    final WindowStateProvider worktreeCommand;

    public PruneObsoleteWorktreesAction(RepositoryContext3 repository, WindowStateProvider worktreeCommand, ViewActionContext context) {
        super(context);
        this.repository = repository;
        this.worktreeCommand = worktreeCommand;
    }

    @Override
    public boolean canExecute(@NotNull RepoView repoView) {
        if (repoView == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            Repository selectedRepository = repoView.getRepositorySelection().first();
            if (selectedRepository != null && selectedRepository.isGit()) {
                GitRepoSnapshot head = repoView.getHead();
                // A missing worktree list disables the action, so the null check in execute
                // returns silently.
                return head != null && head.getSections() != null;
            } else {
                return false;
            }
        }
    }

    @Override
    public void execute(@NotNull RepoView repovView) {
        if (repovView == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            // As in canExecute, only the first selected repository is used.
            Repository branch = repovView.getRepositorySelection().first();
            GitRepoSnapshot head = repovView.getHead();
            if (branch != null && head != null) {
                WorktreeList sections = head.getSections();
                if (sections == null) {
                    return;
                }
                if (sections.hasErrors()) {
                    MessageDialog dialog = MessageDialog.showWarning("Prune Obsolete Worktrees", "The worktree state contains an error!", "If in doubt, please contact " + AppLocations.getTertiaryPath() + ".", false, context.getDialogParent());
                    dialog.show(OptionHandler.DUMMY);
                } else {
                    // The HashSet copy gives the task its own set and merges any duplicate
                    // directories.
                    HashSet dirs = new HashSet<>(sections.getWorkDirs());
                    context.getTaskQueue().execute(new FindPrunableWorktreesTask(this, head, dirs), new BaseOutputSource("Prune Obsolete Worktrees"));
                }
            }
        }
    }

    /**
     * Runs under the output title "Prune Worktrees", separate from the title of the search task.
     */
    void pruneWorktrees(RepositoryRoot repository, Set set) {
        WorktreePruneTask removeTask = new WorktreePruneTask(this, repository, set);
        context.getTaskQueue().execute(removeTask, new BaseOutputSource("Prune Worktrees"));
    }
}
