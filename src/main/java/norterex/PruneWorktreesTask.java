package norterex;

import java.util.Set;

class PruneWorktreesTask extends UiTask {
    final PruneWorktreesAction parent;
    final GitRepository repository;
    final Set selected;

    PruneWorktreesTask ( PruneWorktreesAction parent, GitRepository repository, Set selected ) {
        this.parent = parent;
        this.repository = repository;
        this.selected = selected;
    }

    @Override
    protected void getValue () {
        WorktreeCommands.pruneWorktrees(parent.owner, repository, selected);
    }
}
