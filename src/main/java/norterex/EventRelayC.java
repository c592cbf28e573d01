/*
 * Forwards each SWT event to the target's handleFifthEvent, discarding the event object.
 */
package norterex;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

class EventRelayC implements Listener {
    final EventRelayTarget target;

    EventRelayC(EventRelayTarget target) {
        this.target = target;
    }

    @Override
    public void handleEvent(Event event) {
        target.handleFifthEvent();
    }
}
