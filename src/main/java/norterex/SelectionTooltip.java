/*
 * SelectionStatus.setTooltip stores the tooltip text and requests this task; when the task runs,
 * it copies the latest stored text onto the cloning label's control.
 */
package norterex;

class SelectionTooltip extends CoalescingTask {

    final SelectionStatus owner;

    SelectionTooltip(SelectionStatus selectionStatus, int timeout, boolean eventsHandlerThread, Disposable scheduler) {
        super(timeout, eventsHandlerThread, scheduler);
        this.owner = selectionStatus;
    }

    @Override
    protected void doRun() {
        this.owner.cloningLabel.getControl().setToolTipText(this.owner.tooltip);
    }
}
