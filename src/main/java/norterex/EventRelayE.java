/*
 * Forwards each SWT event to the target's handleFirstEvent, discarding the event object.
 */
package norterex;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

class EventRelayE implements Listener {
    final EventRelayTarget target;

    EventRelayE(EventRelayTarget target) {
        this.target = target;
    }

    @Override
    public void handleEvent(Event event) {
        target.handleFirstEvent();
    }
}
