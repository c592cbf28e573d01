/*
 * Chooses a cursor for a group of controls from prioritized tokens. The highest-priority token
 * that is waiting supplies the cursor, and with none waiting the cursor is null. Each token change
 * makes the manager refresh all its targets, which are controls or tokens in other managers, so
 * one manager's state can drive another's.
 */
package norterex;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class WaitCursorManager {
    private final List tokens = new ArrayList();
    private final List targets = new ArrayList(1);

    public static WaitCursorHandle forControl(@NotNull Control control) {
        return forControl(1, control);
    }

    public static WaitCursorHandle forControl(int outdated, @NotNull Control control) {
        WaitCursorManager manager = new WaitCursorManager();

        manager.addControl(control);

        // The handle starts not waiting, so the cursor appears only after setWaiting(true).
        return manager.begin(outdated);
    }

    @NotNull
    public WaitCursorHandle begin(int outdated) {
        // Tokens started this way get priority 0.
        return begin(outdated, 0);
    }

    @NotNull
    public WaitCursorHandle begin(int cursorId, int priority) {
        // The integer is passed on as a system cursor id.
        return createToken(UiThread.getSystemCursor(cursorId), priority);
    }

    public void addControl(@NotNull Control target) {
        // Each control may be added only once, and it receives the current cursor immediately.
        Assertions.check(!targets.contains(target));

        targets.add(target);
        applyCursor(target, currentCursor());
    }

    public void addManager(@NotNull WaitCursorManager target, int priority) {
        // A null-cursor token in the other manager mirrors this one: whenever this manager has a
        // cursor, that token waits with it.
        WaitCursorToken token = target.createToken(null, priority);

        targets.add(token);
        applyCursor(token, currentCursor());
    }

    final void refresh() {
        Cursor currentCursor = currentCursor();

        for (Object rawTarget : targets)
            applyCursor(rawTarget, currentCursor);
    }

    private void applyCursor(@NotNull Object rawTarget, @Nullable Cursor cursor) {
        if (rawTarget instanceof Control) {
            Control control = (Control) rawTarget;

            // Disposed controls are skipped.
            if (control.isDisposed())
                return;

            control.setCursor(cursor);
        } else if (rawTarget instanceof WaitCursorToken) {
            WaitCursorToken target = (WaitCursorToken) rawTarget;

            target.cursor = cursor;
            // A token counts as waiting exactly when a cursor is passed, and the change refreshes
            // its own manager.
            target.setWaiting(cursor != null);
        }
    }

    @NotNull
    private WaitCursorToken createToken(@Nullable Cursor cursor, int priority) {
        WaitCursorToken token = new WaitCursorToken(this, priority, cursor);

        tokens.add(token);

        // Tokens are sorted by descending priority. List.sort is stable, so among equal priorities
        // the earlier token stays first; e.g. priorities 0 then 5 give the order 5, 0.
        if (tokens.size() > 1)
            tokens.sort((Comparator<WaitCursorToken>) (a, b) -> -Comparisons.compareInts(a.priority, b.priority));

        return token;
    }

    @Nullable
    private Cursor currentCursor() {
        // The first waiting token in sorted order wins.
        for (Object rawToken : tokens) {
            WaitCursorToken token = (WaitCursorToken) rawToken;

            if (token.waiting)
                return token.cursor;
        }

        return null;
    }
}
