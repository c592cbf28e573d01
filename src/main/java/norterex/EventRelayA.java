/*
 * Forwards each SWT event, with the event object, to the target's handleSecondEvent.
 */
package norterex;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

class EventRelayA implements Listener {
    final EventRelayTarget target;

    EventRelayA(EventRelayTarget target) {
        this.target = target;
    }

    @Override
    public void handleEvent(Event event) {
        target.handleSecondEvent(event);
    }
}
