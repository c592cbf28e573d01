/*
 * Drop action that points a ref at another commit; createCommand builds an UpdateRefAction from
 * the stored branch name and target commit. The handler offers it only when the target row does
 * not already carry that ref.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class DropUpdateRefAction extends BaseActionDescriptor {
    final BranchName ref;

    final TextSource2 source;

    final LogDragAndDropHandler owner;

    DropUpdateRefAction(LogDragAndDropHandler handler,
                     String key,
                     String title,
                     String subtitle,
                     RepositoryRoot repository,
                     ViewActionContext actionContext,
                     BranchName ref,
                     TextSource2 source) {
        super(key, title, subtitle, repository, actionContext);
        this.owner = handler;
        this.ref = ref;
        this.source = source;
    }

    @Override
    protected @NotNull CommandSource createCommand(@NotNull RepositoryRoot repository, @NotNull DialogParent monitor) {
        return new UpdateRefAction(ref, source, repository);
    }
}
