/*
 * Timer task that narrows the panel to zero width over 2000 ms and reschedules itself every 10 ms.
 * The first run only records the start time and size.
 */
package norterex;

import org.eclipse.swt.graphics.Point;

class ScrollAnimation implements Runnable {

	private final long durationMillis;
	final NotificationPanel panel;
	final Notification notification;
	private long startTime;
	private Point startSize;

	ScrollAnimation(NotificationPanel panel, Notification notification) {
		this.panel = panel;
		this.notification = notification;
		this.durationMillis = 2000L;
	}

	@Override
	public void run() {
		// Stops when another item is selected or when the item's delay has been cleared, which
		// PanelListener does on pointer events.
		if (panel.selected != notification || notification.getDelayDays() == 0) {
			return;
		}
		if (panel.container.isDisposed() || !panel.container.isVisible()) {
			return;
		}
		Point currentSize = Layouts.getCachedSize(panel.container);
		if (currentSize == null) {
			return;
		}
		long currentTime = System.currentTimeMillis();
		if (startTime == 0) {
			startTime = currentTime;
			startSize = currentSize;
		} else {
			long elapsedMillis = currentTime - startTime;
			// Once the duration has passed, the item is marked not selectable and no further run
			// is scheduled.
			if (elapsedMillis > durationMillis) {
				notification.setSelectable(false);
				return;
			}
			double progress = (double) elapsedMillis / durationMillis;
			// Width follows 1 - p², so halfway through (1000 ms) a panel 400 wide is 300 wide.
			int newWidth = (int) Math
					.round((1 - progress * progress) * startSize.x);
			if (newWidth != startSize.x) {
				Point newSize = new Point(newWidth, currentSize.y);
				Layouts.storePreferredSize(panel.container, newSize);
				panel.container.getParent().layout();
			}
		}
		UiThread.timerExec(10, this);
	}

}
