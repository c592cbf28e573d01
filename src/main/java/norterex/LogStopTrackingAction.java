/*
 * Counterpart of LogSetTrackingAction with the same focus and single-selection enablement. It is
 * offered only when the helper reports a tracking branch for the selection and tree state. When
 * run, it confirms first and then opens the helper's untrack dialog for the current selection.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class LogStopTrackingAction extends LogViewAction {
    private final TrackingHelper tracker = new TrackingHelper();
    private final ViewActionContext repository;

    public LogStopTrackingAction(@NotNull RepositoryNode context, @NotNull ViewActionContext repository) {
        super(context);
        this.repository = repository;
        register();
    }

    protected boolean isAvailable(@NotNull RepositoryNode context) {
        return tracker.hasTrackingBranch(context.getBranchSelection(), context.getBranchTreeState());
    }

    protected boolean isEnabled(@NotNull RepositoryNode context) {
        if (context.isBranchesFocused()) {
            return tracker.isSingleSelectionTrackable(context.getBranchSelection());
        } else {
            return false;
        }
    }

    protected void runOn(@NotNull RepositoryNode context) {
        // If confirmOperation returns false, the action stops here and no untrack dialog is shown.
        if (!context.confirmOperation("Select the branch for which to stop tracking.", true, false, false)) {
            return;
        }

        final BranchSelectionState selection = context.getBranchSelection();
        tracker.showUntrackDialog(selection, repository);
    }
}
