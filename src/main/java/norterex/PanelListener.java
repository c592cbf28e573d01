/*
 * Handles events on the panel container. Type 37 steps the selection by the event count, at most
 * once per 100 ms. Types 6 and 5 clear a positive delay on the selected item and resize the panel.
 * Type 12 reports every listed item to the view's onRemove.
 */
package norterex;

import java.util.List;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

class PanelListener implements Listener {

	final NotificationPanel panel;
	private long lastScrollTime;

	PanelListener(NotificationPanel panel) {
		this.panel = panel;
	}

	@Override
	public void handleEvent(Event event) {
		if (event.type == 37) {
			long currentTime = System.currentTimeMillis();
			if (currentTime - lastScrollTime < 100) {
				return; // ignore rapid mouse wheel events
			}
			lastScrollTime = currentTime;
			panel.moveSelection(event.count);
		} else if (event.type == 6 || event.type == 5) {
			if (panel.selected != null && panel.selected.getDelayDays() > 0) {
				panel.selected.setDelayDays(0);
				panel.resize();
			}
		} else if (event.type == 12) {
			ItemHandler view = panel.manager.getView();
			for (Notification notification : (List<Notification>) panel.notifications) {
				view.onRemove(notification);
			}
		}
	}

}
