/*
 * Delayed task whose tick sets the owning SelectionStatus's cloning label to the refreshing icon.
 * SelectionStatus creates it on the shell with a timeout of 50 and may later stop it.
 */
package norterex;

import org.eclipse.swt.widgets.Widget;

class SelectionRefresher extends DelayedTask {

    final SelectionStatus owner;

    SelectionRefresher(SelectionStatus selectionStatus, int timeout, boolean flag, Widget widget) {
        super(timeout, flag, widget);
        this.owner = selectionStatus;
    }

    @Override
    protected void onTick() {
        this.owner.cloningLabel.setImage(IconRegistry.getRefreshing13Icon());
    }
}
