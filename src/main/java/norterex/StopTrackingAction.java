/*
 * Action that stops tracking for a selected branch, with all decisions delegated to a single
 * TrackingHelper created per action. isApplicableTo asks the helper whether the selection has a
 * tracking branch under the current tree state; computeApplicable also requires the branches view
 * to be focused and the helper to accept the single selection. performOn confirms the selection
 * before the helper shows the untrack dialog.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class StopTrackingAction extends AbstractRepoTask {
    private final TrackingHelper trackingHelper;

    public StopTrackingAction(@NotNull StashViewModel request, @NotNull ViewActionContext context) {
        super(request, context);
        // Created before the null checks and before register, so the helper exists by the time any
        // hook can run.
        this.trackingHelper = new TrackingHelper();
        if (request == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        if (context == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        }
        this.register();
    }

    protected boolean canStopTracking(@NotNull StashViewModel request) {
        if (request == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        final BranchSelectionState branch = request.getBranchSelection();
        return this.trackingHelper.hasTrackingBranch(branch, request.getBranchTreeState());
    }

    protected boolean hasTracking(@NotNull StashViewModel request) {
        if (request == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        // Outside the branches view the action is never applicable, whatever is selected.
        if (request.isBranchesFocused()) {
            return this.trackingHelper.isSingleSelectionTrackable(request.getBranchSelection());
        }
        return false;
    }

    protected void stopTracking(@NotNull StashViewModel request) {
        if (request == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        // Without a confirmed selection the action stops and no dialog opens; the prompt text is
        // shown through confirmOperation.
        if (!request.confirmOperation("Select the branch for which to stop tracking.", true, false, false)) {
            return;
        }
        final BranchSelectionState branch = request.getBranchSelection();
        this.trackingHelper.showUntrackDialog(branch, this.context);
    }

    @Override
    protected boolean isApplicableTo(@NotNull StashViewModel object) {
        if (object == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        return this.canStopTracking(object);
    }

    @Override
    protected boolean computeApplicable(@NotNull StashViewModel selection) {
        if (selection == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        return this.hasTracking(selection);
    }

    @Override
    protected void performOn(@NotNull StashViewModel selection) {
        if (selection == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        this.stopTracking(selection);
    }
}
