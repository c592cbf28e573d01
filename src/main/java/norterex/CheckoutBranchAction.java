/*
 * Drop action that checks out a branch. When run, createCommand builds a CheckoutOperation for the
 * stored branch name, taking the stash settings and branch callback from the handler that created
 * it.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class CheckoutBranchAction extends BaseActionDescriptor {
    final BranchName ref;

    final LogDragAndDropHandler owner;

    CheckoutBranchAction(LogDragAndDropHandler handler,
                         String key,
                         String title,
                         String subtitle,
                         RepositoryRoot repository,
                         ViewActionContext actionContext,
                         BranchName ref) {
        super(key, title, subtitle, repository, actionContext);
        this.owner = handler;
        this.ref = ref;
    }

    @Override
    protected @NotNull CommandSource createCommand(@NotNull RepositoryRoot repository, @NotNull DialogParent monitor) {
        // The null and the two false arguments match those of the commit checkout; only the
        // selected value differs between the two actions.
        return new CheckoutOperation(repository, CheckoutSelection.of(ref, null, false, false), owner.stashSettingsProvider, owner.branchCallback, monitor);
    }
}
