/*
 * Focus-in listener that reports its one view to the owning tracker, which ignores repeats and
 * otherwise notifies subclasses.
 */
package norterex;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Handles the focus-in event of a pane.
 */
class FocusedViewListener implements Listener {

    final FocusedViewTracker owner;
    final TextView view;

    FocusedViewListener(FocusedViewTracker outer, TextView view) {
        this.owner = outer;
        this.view = view;
    }

    @Override
    public void handleEvent(Event event) {
        this.owner.setView(this.view);
    }
}
