package norterex;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * SWT listener that forwards every event to the target's fourth handler and ignores the event
 * itself.
 */
class EventRelayF implements Listener {
    final ActionTarget2 target;

    EventRelayF(ActionTarget2 target) {
        this.target = target;
    }

    @Override
    public void handleEvent(Event event) {
        target.handleFourthEvent();
    }
}
