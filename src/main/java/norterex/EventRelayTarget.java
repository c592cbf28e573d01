package norterex;

import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;

/**
 * A control's owner that handles the SWT events its EventRelay listeners forward; each relay
 * calls one of the handlers. Only the second handler gets the event itself.
 */
public interface EventRelayTarget {

	void handleFirstEvent();

	void handleSecondEvent(@NotNull Event event);

	void handleThirdEvent();

	void handleFourthEvent();

	void handleFifthEvent();

	void handleSixthEvent();
}
