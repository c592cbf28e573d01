/*
 * One prioritized wait state inside a WaitCursorManager; toggling it makes the manager recompute
 * and reapply its cursor.
 */
package norterex;

import org.eclipse.swt.graphics.Cursor;
import org.jetbrains.annotations.Nullable;

final class WaitCursorToken implements WaitCursorHandle {
    final WaitCursorManager manager;
    final int priority;
    /**
     * The manager writes this field when the token mirrors another manager.
     */
    Cursor cursor;
    boolean waiting;

    WaitCursorToken(WaitCursorManager manager, int priority, @Nullable Cursor cursor) {
        this.manager = manager;
        this.priority = priority;
        this.cursor = cursor;
    }

    @Override
    public void setWaiting(boolean waiting) {
        // Must run on the SWT thread. An unchanged state skips the refresh, so repeated calls cost
        // nothing.
        UiThread.checkSwtThread();

        if (waiting == this.waiting)
            return;

        this.waiting = waiting;
        manager.refresh();
    }
}
