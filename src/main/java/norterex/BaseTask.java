/*
 * Project action bound to a repository node that keeps the view's action context for its
 * subclasses.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

abstract class BaseTask extends ProjectActionBase<RepositoryNode> {
    protected final ViewActionContext context;
    protected BaseTask(@NotNull RepositoryNode node, ViewActionContext context) {
        super(node);
        this.context = context;
    }
}
