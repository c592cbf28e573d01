/*
 * Confirmation handler for the two-sided save dialog: on confirm it passes the controller's left
 * and right exporters, each only if its side was ticked, to applySides together with the follow-up
 * runnable.
 */
package norterex;

class MergeSidesCallback extends ConfirmOrDeclineAction {
    final TwoSidedChangeState dialog;
    final Runnable runnable;
    final MergeSidesController controller;

    MergeSidesCallback(final MergeSidesController controller, final TwoSidedChangeState dialog, final Runnable runnable) {
        this.controller = controller;
        this.dialog = dialog;
        this.runnable = runnable;
    }

    @Override
    protected void onConfirmed() {
        this.controller.applySides(this.dialog.isLeftChanged() ? this.controller.leftSide : null, this.dialog.isRightChanged() ? this.controller.rightSide : null, this.runnable);
    }
}
