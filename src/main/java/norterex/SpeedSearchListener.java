/*
 * Listener on the popup's text field. It forwards unconsumed key presses to handleKey, closes the
 * popup when focus is lost, and on each edit reruns the search from the current row and resizes
 * the popup. Events that arrive after the popup closed are ignored.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

class SpeedSearchListener implements Listener {
	private boolean searching;

	final SpeedSearchBase owner;

	SpeedSearchListener(final SpeedSearchBase owner) {
		this.owner = owner;
	}

	@Override
	public void handleEvent(final Event event) {
		if (owner.textField == null)
			return;

		if (event.type == SWT.KeyDown) {
			if (event.doit) {
				owner.handleKey(event);
			}
		}
		else if (event.type == SWT.FocusOut) {
			owner.hide();
		}
		else if (event.type == SWT.Modify) {
			// positionPopup may set the text to a space and back, which fires Modify again. The
			// flag stops that nested event from starting another search.
			if (searching)
				return;

			searching = true;
			try {
				owner.moveSelection(0);
				owner.positionPopup();
			} finally {
				searching = false;
			}
		}
	}
}
