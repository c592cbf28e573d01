/*
 * Drop action that cherry-picks the dragged commits onto a target branch. createCommand orders the
 * rows by rank and collects their commit ids. It hands these, with the branch and the handler's
 * stash settings, branch callback and suppression store, to a CherryPickCommitsTask.
 */
package norterex;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

class DragCherryPickAction extends BaseActionDescriptor {
    /**
     * LogCommitRow entries in the order they were dragged; that order is not used, because
     * createCommand sorts by rank.
     */
    final List toPick;

    final BranchName targetBranch;

    final LogDragAndDropHandler owner;

    DragCherryPickAction(LogDragAndDropHandler handler,
                      String actionKey,
                      String title,
                      String description,
                      RepositoryRoot repository,
                      ViewActionContext actionContext,
                      List toPick,
                      BranchName targetBranch) {
        super(actionKey, title, description, repository, actionContext);
        this.owner = handler;
        this.toPick = toPick;
        this.targetBranch = targetBranch;
    }

    @Override
    protected @NotNull CommandSource createCommand(@NotNull RepositoryRoot repository, @NotNull DialogParent monitor) {
        List orderedSources = new ArrayList<>();
        // highest rank first
        for (LogCommitRow commit : (List<LogCommitRow>) CollectionUtils.sortedCopy(toPick, (Comparator<LogCommitRow>) (first, second) -> -Integer.compare(first.getRank(), second.getRank()))) {
            orderedSources.add(commit.getCommitId());
        }

        return new CherryPickCommitsTask(repository, orderedSources, true, false, targetBranch, owner.stashSettingsProvider, owner.branchCallback, owner.suppressionStore, monitor);
    }
}
