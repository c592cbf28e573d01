/*
 * Forwards each SWT event to the target's handleThirdEvent, discarding the event object.
 */
package norterex;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

class EventRelayD implements Listener {
    final EventRelayTarget target;

    EventRelayD(EventRelayTarget target) {
        this.target = target;
    }

    @Override
    public void handleEvent(Event event) {
        target.handleThirdEvent();
    }
}
