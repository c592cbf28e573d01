/*
 * View action for setting the branch that a branch tracks. TrackingHelper decides from the branch
 * selection whether the action applies. Performing it first asks the request to confirm the branch
 * selection, and only then does TrackingHelper show the tracking dialog.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class SetTrackingAction
  extends AbstractRepoTask
{
  private final TrackingHelper trackingHelper = new TrackingHelper();


  public SetTrackingAction(@NotNull StashViewModel request, @NotNull ViewActionContext context)
  {
    super(request, context);

    register();
  }


  protected boolean isSelectionTrackable(@NotNull StashViewModel request)
  {
    BranchSelectionState selection = request.getBranchSelection();
    return trackingHelper.canTrack(selection, request.getBranchTreeState());
  }


  protected boolean hasTracking(@NotNull StashViewModel request)
  {
    // Only a focused branch list with exactly one selected branch counts; any other focus gives
    // false.
    if (request.isBranchesFocused()) {
      return trackingHelper.isSingleSelectionTrackable(request.getBranchSelection());
    }

    return false;
  }


  protected void setTrackedBranch(@NotNull StashViewModel request)
  {
    // If confirmOperation returns false, the action ends before any dialog opens.
    if (!request.confirmOperation("Select the branch for which to set tracking.", true, false, false)) {
      return;
    }

    BranchSelectionState selection = request.getBranchSelection();
    trackingHelper.showTrackingDialog(selection, context);
  }

  @Override
  protected boolean isApplicableTo(@NotNull StashViewModel selectable)
  {
    return isSelectionTrackable(selectable);
  }
  
  @Override
  protected boolean computeApplicable(@NotNull StashViewModel request)
  {
    return hasTracking(request);
  }
  
  @Override
  protected void performOn(@NotNull StashViewModel request)
  {
    setTrackedBranch(request);
  }
}
