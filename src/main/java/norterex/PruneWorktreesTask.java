/*
 * Once the action is confirmed, prunes the selected worktrees of one repository by calling
 * pruneWorktrees on the owner of the given FindPrunableWorktreesTask.
 */
package norterex;

import java.util.Set;

class PruneWorktreesTask extends ConfirmOrDeclineAction {
    final FindPrunableWorktreesTask parent;
    final RepositoryRoot repository;
    final Set selected;

    PruneWorktreesTask ( FindPrunableWorktreesTask parent, RepositoryRoot repository, Set selected ) {
        this.parent = parent;
        this.repository = repository;
        this.selected = selected;
    }

    @Override
    protected void onConfirmed () {
        parent.owner.pruneWorktrees(repository, selected);
    }
}
