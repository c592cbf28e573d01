/*
 * Decides when tracking can be set or removed for a branch selection, and drives the dialogs that
 * do it. canTrack and hasTrackingBranch gate the actions. The show methods open dialogs whose
 * callbacks queue the work. canTrackBranch decides which of two refs tracks the other. The class
 * has no fields, so any instance behaves the same.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class TrackingHelper
{
  /**
   * Accepts one or two refs, and the first must be a branch. With two refs, neither may already
   * track anything, and canTrackBranch must accept one of the two directions. A selection without
   * branches falls back to the preference's default flag.
   */
  public boolean canTrack(@NotNull BranchSelectionState selection, Preference preference)
  {
    if (!selection.hasBranches()) {
      return preference.isDefault();
    }

    List items = selection.getBranches();
    int size = items.size();
    if ((size < 1) || (size > 2)) {
      return false;
    }
    RefItem firstItem = (RefItem)items.get(0);
    BranchName firstBranch = firstItem.getRefPointer().getRef();
    if (!firstBranch.isBranch()) {
      return false;
    }
    // A single local branch is accepted: the dialog offers the branch it shall track.
    if (size == 1) {
      return true;
    }
    RefItem secondItem = (RefItem)items.get(1);
    if ((firstItem.getTrackedBranch() != null) || (secondItem.getTrackedBranch() != null)) {
      return false;
    }
    BranchName secondBranch = secondItem.getBranch();
    if (!secondBranch.isBranchOrRemote()) {
      return false;
    }
    // Two remote-tracking refs cannot track each other; this is checked under both arguments of
    // isRemoteTracking.
    if ((firstBranch.isRemoteTracking(false)) && (secondBranch.isRemoteTracking(false))) {
      return false;
    }
    if ((firstBranch.isRemoteTracking(true)) && (secondBranch.isRemoteTracking(true))) {
      return false;
    }

    // Example: the first ref is a branch and the second passes isRemoteTracking(false), so the
    // first call succeeds; if they were selected the other way round, the second call does. Two
    // plain branches fail both calls.
    return (canTrackBranch(firstBranch, secondBranch)) || 
      (canTrackBranch(secondBranch, firstBranch));
  }

  public boolean hasTrackingBranch(BranchSelectionState selection, Preference preference)
  {
    // With branches selected, only the first one is checked for a configured upstream; a null
    // first item gives false.
    if (!selection.hasBranches()) {
      return preference.isDefault();
    }
    RefItem item = selection.firstBranch();
    return (item != null) && (item.getConfiguredUpstream() != null);
  }

  public boolean isSingleSelectionTrackable(@NotNull BranchSelectionState selection)
  {
    return selection.hasSingleBranch();
  }

  /**
   * Reads the first selected item unconditionally, so at least one branch must be selected. One
   * branch opens a picker of tracked candidates; two branches open a confirmation for the pair.
   */
  public void showTrackingDialog(@NotNull BranchSelectionState selection, @NotNull ViewActionContext context)
  {
    RepositoryRoot repository = selection.getRepo();
    List items = selection.getBranches();
    RefItem firstItem = (RefItem)items.get(0);
    CommitRefProvider firstRef = firstItem.getRefPointer();
    DialogParent dialogParent = context.getDialogParent();
    TaskQueue taskQueue = context.getTaskQueue();
    if (items.size() == 1) {
      BranchName branch = firstRef.getRef();
      List candidates = selection.getRefs().getItemList();
      // Every other ref is a candidate; the selected ref is removed so it is not offered as its
      // own tracked branch.
      candidates.remove(firstRef);
      // With no other ref there is nothing to track, so an error is shown and no picker opens.
      if (candidates.isEmpty()) {
        Dialogs.showErrorAsync(BranchStrings.getSetTrackedBranchText(), 
          "Can't set the tracked branch for " + branch.getTitle() + ".", 
          "You will need at least two branches, so one can track the other.", false, dialogParent);

        return;
      }
      List candidateRefs = RefTarget.refsOf(candidates);
      BranchName defaultBranch = TrackedBranchDialog.chooseDefault(branch, firstItem.getTrackedBranch(), candidateRefs);
      TrackedBranchDialog trackedBranchDialog = new TrackedBranchDialog(defaultBranch, candidateRefs, BranchStrings.getSetTrackedBranchText(), "Select tracked branch", 
        "Select the branch which should be tracked by '" + branch.getTitle() + "'.", "Tracked Branch", dialogParent);

      trackedBranchDialog.show(new SetTrackingCallback(this, repository, branch, trackedBranchDialog, taskQueue));

      return;
    }

    CommitRefProvider secondRef = ((RefItem)items.get(1)).getRefPointer();

    // The local branch tracks the remote one, whichever order they were selected in.
    CommitRefProvider trackingRef = canTrackBranch(firstRef.getRef(), secondRef.getRef()) ? 
      firstRef : 
      secondRef;

    // Uses the same test as trackingRef, so trackedRef is always the ref that was not chosen as
    // trackingRef.
    CommitRefProvider trackedRef = canTrackBranch(firstRef.getRef(), secondRef.getRef()) ? 
      secondRef : 
      firstRef;

    CheckboxDialog confirmDialog = new CheckboxDialog(BranchStrings.getSetTrackedBranchText(), 
      BranchStrings.getConfigureTrackingPrompt(trackingRef.getRef().getTitle(), trackedRef.getRef().getTitle()), 
      BranchStrings.getConfigureHint(), BranchStrings.getConfigureText(), false, null, dialogParent);

    confirmDialog.show(new SetTrackingTask(this, repository, trackedRef, trackingRef, taskQueue));
  }

  public void showUntrackDialog(BranchSelectionState selection, ViewActionContext context)
  {
    RefItem item = selection.firstBranch();
    BranchName branch = item.getBranch();
    // Requires the first selected branch to have a configured upstream, which is the condition
    // hasTrackingBranch tests.
    BranchName upstream = Assertions.checkNotNull(item.getConfiguredUpstream());

    CheckboxDialog confirmDialog = new CheckboxDialog(BranchStrings.getStopTrackingText(), 
      BranchStrings.getStopTrackingPrompt(branch.getTitle(), upstream.getTitle()), 
      BranchStrings.getConfigureHintAgain(), BranchStrings.getStopTrackingTitle(), false, null, context.getDialogParent());

    confirmDialog.showAndRunOnConfirm(new SubmitTask(this, context, selection, branch));
  }

  /**
   * Directional: the first ref must be a branch and the second must pass isRemoteTracking(false).
   */
  private static boolean canTrackBranch(BranchName trackingBranch, BranchName trackedBranch)
  {
    return (trackingBranch.isBranch()) && (trackedBranch.isRemoteTracking(false));
  }

  static void queueSetTracking(RepositoryRoot repository, BranchName branch, BranchName trackedBranch, TaskQueue taskQueue)
  {
    taskQueue.execute(new SetTrackingBranchAction(repository, branch, trackedBranch), new BaseOutputSource(BranchStrings.getSetTrackedBranchText()));
  }
}
