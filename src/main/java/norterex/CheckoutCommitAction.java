/*
 * Drop action that checks out a single commit. createCommand wraps the stored commit in a
 * LabeledValue so it fits CheckoutSelection.of, then builds a CheckoutOperation with the handler's
 * stash settings and branch callback.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class CheckoutCommitAction extends BaseActionDescriptor {
    /**
     * Commit id taken from the target row; the handler builds this action only when that id is
     * non-null.
     */
    final TextSource2 commit;

    final LogDragAndDropHandler owner;

    CheckoutCommitAction(LogDragAndDropHandler handler,
                         String key,
                         String title,
                         String subtitle,
                         RepositoryRoot repository,
                         ViewActionContext actionContext,
                         TextSource2 commit) {
        super(key, title, subtitle, repository, actionContext);
        this.owner = handler;
        this.commit = commit;
    }

    @Override
    protected @NotNull CommandSource createCommand(@NotNull RepositoryRoot repository, @NotNull DialogParent monitor) {
        return new CheckoutOperation(repository, CheckoutSelection.of(new LabeledValue(commit), null, false, false), owner.stashSettingsProvider, owner.branchCallback, monitor);
    }
}
