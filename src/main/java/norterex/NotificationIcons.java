package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The status bar's notification icons, loaded once from one image sheet: a column of the neutral,
 * info, warning and error icon.
 */
public class NotificationIcons {

	private static NotificationIcons2 icons;

	/**
	 * Must be called on the SWT thread.
	 */
	@NotNull
	public static NotificationIcons2 getIcons() {
		if (icons == null) {
			icons = new NotificationIcons2(UiThread.getEventQueue().loadTiles("/images/notifications", 1, 4));
		}
		return icons;
	}
}
