/*
 * Forwards each SWT event to the target's handleFourthEvent, discarding the event object.
 */
package norterex;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

class EventRelayF implements Listener {
    final EventRelayTarget target;

    EventRelayF(EventRelayTarget target) {
        this.target = target;
    }

    @Override
    public void handleEvent(Event event) {
        target.handleFourthEvent();
    }
}
