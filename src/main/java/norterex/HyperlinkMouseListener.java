/*
 * Turns mouse events on an AbstractRowPainter into hyperlink behaviour. The hand cursor shows
 * while the pointer is over a row, and a left-button release over a row passes that row to every
 * HyperlinkListener in the view's list.
 */
package norterex;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

class HyperlinkMouseListener implements Listener {

    final AbstractRowPainter view;
    private final WaitCursorHandle hoverTracker;

    HyperlinkMouseListener(AbstractRowPainter view) {
        this.view = view;
        hoverTracker = WaitCursorManager.forControl(SWT.CURSOR_HAND, view);
    }

    @Override
    public void handleEvent(Event e) {
        if (e.type == SWT.MouseMove) {
            // rowAt returns null away from any row, which switches the cursor back.
            boolean over = view.rowAt(new Point(e.x, e.y)) != null;
            hoverTracker.setWaiting(over);
        }
        else if (e.type == SWT.MouseExit) {
            hoverTracker.setWaiting(false);
        }
        else if (e.type == SWT.MouseUp) {
            // left button only
            if (e.button == 1) {
                Object row = view.rowAt(new Point(e.x, e.y));
                if (row == null) {
                    // A release over empty space notifies no listener.
                    return;
                }
                for (HyperlinkListener listener : (List<HyperlinkListener>) view.listeners) {
                    listener.hyperlinkClicked(row);
                }
            }
        }
    }
}
