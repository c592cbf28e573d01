/*
 * Action that renames a branch from the branches view. Its framework hooks each delegate to a
 * protected helper: isApplicableTo to canRename, countFor to priority, computeApplicable to
 * canRenameSelection and performOn to runRename. When run, it confirms the selection and opens a
 * RenameBranchDialog prefilled with the first selected branch's title; confirming that dialog
 * hands the new name to RenameBranchConfirmAction, which queues the rename task.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RenameBranchAction extends AbstractRepoTask {

    /**
     * Only a local branch can be renamed; a null item cannot.
     */
    public static boolean isTracking(@Nullable RefItem refItem) {
        return refItem != null && refItem.getBranch().isBranch();
    }

    public static void showRenameDialog(BranchSelectionState branchItem, TaskQueue runner, DialogParent dialogParent) {
        // The selection must hold a branch, since requireFirstBranch is used; its ref title is
        // both the dialog's initial text and the old name the dialog compares against.
        final CommitRefProvider branch = branchItem.requireFirstBranch().getRefPointer();
        final String oldName = branch.getRef().getTitle();

        // The branch set goes to the dialog so an accepted name can be added to it and selected
        // there.
        RefRepository refRepository = branchItem.getBranchSet();
        final RenameBranchDialog renameBranchDialog = new RenameBranchDialog(oldName, refRepository, "Rename branch", "Enter the new name for the branch '" + oldName + "'.", dialogParent);
        renameBranchDialog.show(new RenameBranchConfirmAction(renameBranchDialog, runner, branchItem, branch));
    }

    public RenameBranchAction(@NotNull StashViewModel request, @NotNull ViewActionContext context) {
        super(request, context);
        if (request == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        if (context == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        }
        // Registration happens last, after both arguments are known non-null.
        this.register();
    }

    /**
     * True only when the branches view is focused and its tree state is available. A first branch
     * decides alone through isTracking; without one, a mixed selection is rejected, and otherwise
     * the default tree state with no unmatched entries enables the action.
     */
    protected boolean canRename(@NotNull StashViewModel request) {
        if (request == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        if (request.isBranchesFocused()) {
            if (request.getBranchTreeState().isAvailable()) {
                final BranchSelectionState branch = request.getBranchSelection();
                final RefItem refItem = branch.firstBranch();
                // A single ref item enables the action only if it is a local branch.
                if (refItem != null) {
                    return isTracking(refItem);
                }
                if (branch.hasMixedBranches()) {
                    return false;
                }
                return (request.getBranchTreeState().isDefault() && !branch.hasUnmatched());
            }
            return false;
        }
        return false;
    }

    /**
     * Rejects any selection that contains tags; otherwise the result is hasSingleBranch.
     */
    protected boolean canRenameSelection(@NotNull StashViewModel request) {
        if (request == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        if (request.isBranchesFocused()) {
            final BranchSelectionState branch = request.getBranchSelection();
            if (branch.hasTags()) {
                return false;
            }
            return branch.hasSingleBranch();
        }
        return false;
    }

    protected int priority(@NotNull StashViewModel request) {
        if (request == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        // Runs the confirmation check with no prompt text and maps pass to 1 and fail to -1, the
        // value countFor reports.
        return request.confirmOperation(null, true, false, false) ? 1 : -1;
    }

    protected void runRename(@NotNull StashViewModel request) {
        if (request == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        // The same check as in priority, now with a prompt; a false result ends the action without
        // opening the dialog.
        if (!request.confirmOperation("Select the branch to rename.", true, false, false)) {
            return;
        }
        showRenameDialog(request.getBranchSelection(), this.context.getTaskQueue(), this.context.getDialogParent());
    }

    @Override
    protected boolean isApplicableTo(@NotNull StashViewModel selection) {
        if (selection == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        return this.canRename(selection);
    }

    @Override
    protected int countFor(@NotNull StashViewModel selection) {
        if (selection == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        return this.priority(selection);
    }

    @Override
    protected boolean computeApplicable(@NotNull StashViewModel selection) {
        if (selection == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        return this.canRenameSelection(selection);
    }

    @Override
    protected void performOn(@NotNull StashViewModel selection) {
        if (selection == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        this.runRename(selection);
    }
}
