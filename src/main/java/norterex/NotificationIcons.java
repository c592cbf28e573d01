package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The status bar's notification icons, loaded once from one image sheet: a column of the neutral,
 * info, warning and error icon.
 */
public class NotificationIcons {

	private static NotificationIconSet icons;

	/**
	 * Must be called on the SWT thread.
	 */
	@NotNull
	public static NotificationIconSet getIcons() {
		if (icons == null) {
			icons = new NotificationIconSet(UiThread.getEventQueue().loadTiles("/images/notifications", 1, 4));
		}
		return icons;
	}
}
