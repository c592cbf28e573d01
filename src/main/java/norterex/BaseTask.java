package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Base for project actions that need the shared action context.
 */
abstract class BaseTask extends ProjectActionBase<RepositoryNode> {
    protected final ActionContext2 context;
    protected BaseTask(@NotNull RepositoryNode node, ActionContext2 context) {
        super(node);
        this.context = context;
    }
}
