/*
 * UI action that starts a pull for the selected repository. The constructor validates its
 * collaborators, keeps the push-view factory, view context and window-state provider for
 * PullExecutor to read, and calls register once they are set. computeApplicable and isApplicableTo
 * gate the action on the selection. performOn creates a PullExecutor over the selection and
 * subscribes it, passing this action both as owner and as the UiAction.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class PullAction extends MercurialActionBase {
    final PushViewFactory listener;
    final MercurialViewContext viewContext;
    final WindowStateProvider handler;

    public PullAction(@NotNull PushViewFactory listener, @NotNull HgRepositorySelection selection,
                      @NotNull MercurialViewContext context4, @NotNull WindowStateProvider handler) {
        // super runs before the null checks below, so a null selection or context reaches the base
        // constructor first.
        super(selection, context4);
        if (listener == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0")); //$NON-NLS-1$ //$NON-NLS-2$
        } else if (selection == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1")); //$NON-NLS-1$ //$NON-NLS-2$
        } else if (context4 == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2")); //$NON-NLS-1$ //$NON-NLS-2$
        } else if (handler == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3")); //$NON-NLS-1$ //$NON-NLS-2$
        } else {
            this.listener = listener;
            this.viewContext = context4;
            this.handler = handler;
            // register is called last, so the action is registered only after all its fields are
            // assigned.
            this.register();
        }
    }

    @Override
    protected boolean computeApplicable(@NotNull HgRepositorySelection selection) {
        if (selection == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0")); //$NON-NLS-1$ //$NON-NLS-2$
        } else {
            // Any non-empty selected set qualifies.
            return selection.getSelectedSet().size() >= 1;
        }
    }

    @Override
    protected boolean isApplicableTo(@NotNull HgRepositorySelection selection) {
        if (selection == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0")); //$NON-NLS-1$ //$NON-NLS-2$
        } else {
            // This test uses the changed set, not the selected set that computeApplicable checks.
            return !selection.getChangedSet().isEmpty();
        }
    }

    @Override
    protected void performOn(@NotNull HgRepositorySelection selection) {
        if (selection == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0")); //$NON-NLS-1$ //$NON-NLS-2$
        } else {
            PullExecutor executor = new PullExecutor(this, selection, this.viewContext,
                    this.listener, this);
            executor.subscribe();
        }
    }
}
