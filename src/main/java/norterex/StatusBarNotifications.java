/*
 * Keeps the status bar item and the panel in step with a NotificationGroup. Each onChanged queues
 * a UI task that rebuilds the local lists from the group and picks the icon for the worst
 * severity. The same task sets a tooltip that counts items the view reports as not ready, then
 * passes the list to the panel. showPopup sends the last list again on demand.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.Image;
import org.jetbrains.annotations.NotNull;

final class StatusBarNotifications implements GroupListener {
	
	private static final Logger2 LOG = LoggerFactory.getLogger("sc.notification.statusbar"); 

	private final NotificationPanel panel;
	private final NotificationManager manager;
	private final StatusBarItem statusItem;
	private final NotificationIconSet icons;
	/**
	 * Last item list received from the group, in the group's order; showPopup sends it again.
	 */
	private final List shownNotifications;
	/**
	 * Items for which the view's isSelected returns false, kept without duplicates.
	 */
	private final List unreadNotifications;

	public StatusBarNotifications(@NotNull NotificationPanel panel, @NotNull StatusBarService contentBuilder, @NotNull NotificationManager manager, @NotNull NotificationIconSet icons) {
		shownNotifications = new ArrayList();
		unreadNotifications = new ArrayList();
		this.panel = panel;
		this.manager = manager;
		this.icons = icons;
		// The status item shows the neutral image and a no-notifications tooltip until the first
		// change arrives.
		statusItem = contentBuilder.addClickableImage(this.icons.getInfoIcon(), new PopupListener(this));
		statusItem.setImage(this.icons.getNeutralIcon());
		statusItem.setToolTip("No notifications");
	}
	
	@Override
	public void onChanged(@NotNull NotificationGroup group) {
		// All updates run in a queued task tied to the status item's control.
		UiThread.asyncExecUnlessDisposed(() -> {
			shownNotifications.clear();
			unreadNotifications.clear();
			List items = group.getNotifications();
			boolean hasWarning = false;
			boolean hasError = false;
			ItemHandler view = manager.getView();
			List unread = new ArrayList();
			for (Notification item : (List<Notification>) items) {
				shownNotifications.add(item);
				hasWarning |= item.getSeverity() == Severity2.WARNING;
				hasError |= item.getSeverity() == Severity2.ERROR;
				// Items that are not ready are counted for the tooltip, separately from the
				// isSelected-based list.
				boolean isUnread = !view.isReady(item);
				if (isUnread) {
					unread.add(item);
				}
				boolean isNew = !view.isSelected(item);
				if (isNew && !unreadNotifications.contains(item)) {
					unreadNotifications.add(item);
				}
				LOG.debug((isUnread?"*":" ") + (isNew?"u":" ") + Debug.describe(item) + " " + item.verifyContextActions());
			}
			Image statusImage;
			// With no items the icon goes neutral and statusImage stays null, which selects the
			// no-notifications tooltip.
			if (items.isEmpty()) {
				statusItem.setImage(icons.getNeutralIcon());
				statusImage = null;
			} else {
				if (hasError) {
					statusImage = icons.getErrorIcon();
				} else if (hasWarning) {
					statusImage = icons.getWarningIcon();
				} else {
					statusImage = icons.getInfoIcon();
				}
				statusItem.setImage(statusImage);
			}
			int unreadItemCount = unread.size();
			// Example: two unready items out of five give "2 new notifications"; one item with
			// none unready gives "1 notification".
			String tooltip = statusImage == null ? "No notifications"
					: (unreadItemCount > 0 ? unreadItemCount + " new notification" + (unreadItemCount > 1 ? "s" : "")
							: items.size() + " notification" + (items.size() > 1 ? "s" : ""));
			statusItem.setToolTip(tooltip);
			// The panel copies the list, so clearing it here later does not change what the panel
			// holds.
			panel.setNotifications(shownNotifications);
		}, statusItem.getControl());
	}

	final void showPopup() {
		// Nothing is shown before any items have arrived or while the group is empty.
		if (shownNotifications.isEmpty()) {
			return;
		}
		LOG.info("manually showing notification popup with " + shownNotifications.size() + " notifications");
		panel.setNotifications(shownNotifications);
	}

}
