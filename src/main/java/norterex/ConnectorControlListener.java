/*
 * Routes one ConnectorControl's paint and mouse events. It paints the current connectors, shows a
 * hand cursor over buttons, and fires a click only when a plain left press and its release land on
 * the same button.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Implements painting and mouse handling of a {@link ConnectorControl}.
 */
class ConnectorControlListener implements Listener {

    final ConnectorControl connector;
    /**
     * The button under the last plain left press; null when there was none or the press was
     * cancelled.
     */
    private ConnectorButton pressedButton;

    ConnectorControlListener(ConnectorControl connector) {
        this.connector = connector;
    }

    @Override
    public void handleEvent(Event event) {
        if (event.type == SWT.Paint) {
            Point size = connector.getSize();
            // Width minus one is the last pixel column.
            connector.paintConnectors(size.x - 1, event.gc, connector.connectors);
            return;
        }

        if (event.type == SWT.MouseMove || event.type == SWT.MouseEnter || event.type == SWT.MouseExit) {
            boolean inside = connector.findButton(event.x, event.y) != null;
            connector.setCursor(inside ? UiThread.getSystemCursor(SWT.CURSOR_HAND) : null);
            // Entering or leaving the control cancels a pending press.
            if (event.type != SWT.MouseMove) pressedButton = null;
            return;
        }

        if (event.type == SWT.MouseDown) {
            pressedButton = isPrimaryClick(event) ? connector.findButton(event.x, event.y) : null;
            return;
        }

        if (event.type == SWT.MouseUp) {
            // A release with another button or with a modifier held cancels the press.
            if (pressedButton != null && !isPrimaryClick(event)) {
                pressedButton = null;
                return;
            }
            ConnectorButton button = connector.findButton(event.x, event.y);
            // Identity check: the release must hit the same ConnectorButton object that was
            // recorded at press.
            if (button != null && button == pressedButton) connector.fireClick(button);
            else pressedButton = null;
        }
    }

    private boolean isPrimaryClick(Event event) {
        // A primary click is button 1 with no modifier keys held.
        return event.button == 1 && (event.stateMask & SWT.MODIFIER_MASK) == 0;
    }
}
