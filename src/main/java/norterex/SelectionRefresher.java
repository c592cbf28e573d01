package norterex;

import org.eclipse.swt.widgets.Widget;

/**
 * Switches the cloning label to the refreshing icon after the delay.
 */
class SelectionRefresher extends DelayedTask {

    final SelectionStatus owner;

    SelectionRefresher(SelectionStatus selectionStatus, int timeout, boolean flag, Widget widget) {
        super(timeout, flag, widget);
        this.owner = selectionStatus;
    }

    @Override
    protected void doRun() {
        this.owner.cloningLabel.setImage(Icons.getRefreshing13Icon());
    }
}
