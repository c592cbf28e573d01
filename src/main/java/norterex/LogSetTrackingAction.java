/*
 * Action that uses its own TrackingHelper to decide, from the branch selection and tree state,
 * whether to offer setting tracking. It is enabled only while the branches view has focus and the
 * helper accepts the selection as a single trackable one. When run, it asks for confirmation and
 * then opens the helper's tracking dialog for the current selection.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class LogSetTrackingAction extends LogViewAction {
    private final TrackingHelper tracker = new TrackingHelper();
    private final ViewActionContext repository;

    public LogSetTrackingAction(@NotNull RepositoryNode context, @NotNull ViewActionContext repository) {
        super(context);
        this.repository = repository;
        register();
    }

    protected boolean isAvailable(@NotNull RepositoryNode context) {
        return tracker.canTrack(context.getBranchSelection(), context.getBranchTreeState());
    }

    protected boolean isEnabled(@NotNull RepositoryNode context) {
        if (context.isBranchesFocused()) {
            return tracker.isSingleSelectionTrackable(context.getBranchSelection());
        } else {
            return false;
        }
    }

    protected void runOn(@NotNull RepositoryNode context) {
        // A false result from confirmOperation ends the action before the selection is read or any
        // dialog opens.
        if (!context.confirmOperation("Select the branch for which to set tracking.", true, false, false)) {
            return;
        }

        final BranchSelectionState selection = context.getBranchSelection();
        tracker.showTrackingDialog(selection, repository);
    }
}
