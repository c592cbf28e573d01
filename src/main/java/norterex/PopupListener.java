/*
 * Forwards a selection on the status bar item to StatusBarNotifications.showPopup, which sends the
 * shown list to the panel again.
 */
package norterex;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class PopupListener extends SelectionAdapter {

	final StatusBarNotifications statusBarNotifications;

	PopupListener(StatusBarNotifications statusBarNotifications) {
		this.statusBarNotifications = statusBarNotifications;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		statusBarNotifications.showPopup();
	}

}
