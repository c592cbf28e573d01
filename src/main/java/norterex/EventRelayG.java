/*
 * Forwards each SWT event to the target's handleSixthEvent, discarding the event object.
 */
package norterex;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

class EventRelayG implements Listener {
    final EventRelayTarget target;

    EventRelayG(EventRelayTarget target) {
        this.target = target;
    }

    @Override
    public void handleEvent(Event event) {
        target.handleSixthEvent();
    }
}
