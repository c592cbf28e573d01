package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Checks out the given branch by name, using the handler's stash settings and branch callback for
 * the checkout.
 */
class CheckoutBranchAction extends BaseActionDescriptor {
    final BranchName ref;

    final LogDragAndDropHandler owner;

    CheckoutBranchAction(LogDragAndDropHandler handler,
                         String key,
                         String title,
                         String subtitle,
                         Repository4 repository,
                         ActionContext2 actionContext,
                         BranchName ref) {
        // The fields are assigned before the super call so they are already set during superclass
        // construction.
        this.owner = handler;
        this.ref = ref;
        super(key, title, subtitle, repository, actionContext);
    }

    @Override
    protected @NotNull CommandSource createCommand(@NotNull Repository4 repository, @NotNull ProgressMonitor monitor) {
        return new CheckoutOperation(repository, CheckoutSelection.of(ref, null, false, false), owner.stashSettingsProvider, owner.branchCallback, monitor);
    }
}
