package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Action on the repository of a node that applies only during a bisect session: it is enabled when
 * the current bisect state allows it and runs against the node's repository. It follows the node's
 * context once registered.
 */
abstract class NodeActionBase extends ContextAction<RepositoryNode> {
    private final ViewActionContext context;

    protected NodeActionBase(@NotNull RepositoryNode node, @NotNull ViewActionContext context) {
        super(node);
        this.context = context;
    }

    protected abstract boolean isAvailable(BisectState state);

    protected abstract void execute(GitRepoSnapshot repository, ViewActionContext context);

    @Override
    protected boolean isApplicableTo(@NotNull RepositoryNode node) {
        // Without a repository or a running bisect session the action does not apply.
        BisectState state = BisectHelper.getCurrentCommit(node.getHead());
        return state != null && isAvailable(state);
    }

    @Override
    protected void performOn(@NotNull RepositoryNode node) {
        GitRepoSnapshot repository = node.getHead();
        if (repository != null) {
            execute(repository, context);
        }
    }
}
