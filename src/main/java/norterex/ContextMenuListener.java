/*
 * Handles Show and Hide for a ContextMenu: Show clears the old items and then calls showAt, while
 * Hide sets a flag and queues this object to clear the items later on the UI thread.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

class ContextMenuListener implements Runnable, Listener {
    final ContextMenu owner;
    private boolean hidePending;

    ContextMenuListener(ContextMenu owner) {
        this.owner = owner;
    }

    @Override
    public void handleEvent(Event event) {
        if (event.type == SWT.Show) {
            owner.refreshMenu();
            owner.menuBuilder.showAt(owner.menu, null);
            hidePending = false;
        } else if (event.type == SWT.Hide) {
            hidePending = true;
            UiThread.asyncExec(this);
        }
    }

    @Override
    public void run() {
        // Clear the items only once the menu is really hidden.
        if (owner.menu.isDisposed() || owner.menu.isVisible()) {
            return;
        }
        // A Show that arrives before this deferred run resets hidePending, so the freshly shown
        // items are kept.
        if (!hidePending) {
            return;
        }
        owner.refreshMenu();
    }
}
