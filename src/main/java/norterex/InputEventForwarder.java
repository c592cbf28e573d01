/*
 * Mouse listener on a tree view: a hit under the pointer shows a hand cursor, leaving the tree
 * clears it, and a left-button release over a hit passes the hit value to every listener in the
 * view's inputListeners.
 */
package norterex;

import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

class InputEventForwarder implements Listener {
    final AbstractNodeTree view;
    private final WaitCursorHandle cursor;

    InputEventForwarder(AbstractNodeTree view) {
        this.view = view;
        // The cursor handle sets the hand cursor on the view's tree while setWaiting is true.
        this.cursor = WaitCursorManager.forControl(SWT.CURSOR_HAND, view.tree);
    }

    public void handleEvent(Event event) {
        // 5 = mouse move, 7 = mouse exit, 4 = mouse up
        if(event.type == 5) {
            // A null from hitTest means there is nothing to click under the point, so the cursor
            // returns to normal.
            boolean hovering = view.hitTest(new Point(event.x, event.y)) != null;
            this.cursor.setWaiting(hovering);
        } else if(event.type == 7) {
            this.cursor.setWaiting(false);
        } else if(event.type == 4) {
            // Only button 1 fires listeners; releases of other buttons are ignored.
            if(event.button != 1) {
                return;
            }

            Object info = view.hitTest(new Point(event.x, event.y));
            if(info != null) {
                List inputListeners = view.inputListeners;
                Iterator iter = inputListeners.iterator();

                while(iter.hasNext()) {
                    HyperlinkListener listener = (HyperlinkListener)iter.next();
                    listener.hyperlinkClicked(info);
                }
            }
        }
    }
}
