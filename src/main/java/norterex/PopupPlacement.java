/*
 * Computes the top-left screen point for a popup of a given size. CURSOR places it beside the
 * mouse and keeps it on the cursor's monitor; the other values place it inside a base area at a
 * fraction of the free vertical space.
 */
package norterex;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

public enum PopupPlacement {

    CURSOR,
    CENTER,
    TOP_HALF,
    BOTTOM_HALF;

    @NotNull
    public Point computePosition(Point size, Rectangle baseArea, Display display) {
        if (this == CURSOR) {
            /*
             * Place the popup at the cursor position
             */
            Point cursorLocation = display.getCursorLocation();
            Rectangle area = DpiUtil.monitorBoundsAt(cursorLocation, display);

            // An offset of 16 pixels times the DPI factor keeps the popup clear of the cursor; if
            // the popup would reach the monitor's bottom edge, it goes the same distance above the
            // cursor instead.
            int dy = 16 * DpiUtil.getDpiFactor(display);
            int y = cursorLocation.y + dy;
            // flip if the popup would be cut off
            if (y + size.y >= area.y + area.height) {
                y = cursorLocation.y - dy - size.y;
            }
            int x = cursorLocation.x - size.x / 2;
            // Clamps horizontally to the monitor: on a 1920-wide monitor at x 0, a 200-wide popup
            // at cursor x 1900 starts at 1800 and is pulled back to 1720.
            if (x + size.x >= area.x + area.width) {
                x = area.x + area.width - size.x;
            } else if (x < area.x) {
                x = area.x;
            }
            return new Point(x, y);
        } else {
            // dx and dy are the free space; x is centered, and y takes a third, two thirds or half
            // of dy, so dy 300 gives 100, 200 or 150.
            int dx = baseArea.width - size.x;
            int dy = baseArea.height - size.y;
            int x = dx / 2;
            int y = 0;
            if (this == TOP_HALF) {
                y = dy / 3;
            } else if (this == BOTTOM_HALF) {
                y = 2 * dy / 3;
            } else if (this == CENTER) {
                y = dy / 2;
            }

            return new Point(x + baseArea.x, y + baseArea.y);
        }
    }
}
