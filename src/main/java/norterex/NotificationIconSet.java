/*
 * Loads four status images from an ImageProvider once, at construction, and hands them out through
 * getters. StatusBarNotifications picks one of them by the worst severity present.
 */
package norterex;

import org.eclipse.swt.graphics.Image;
import org.jetbrains.annotations.NotNull;

public final class NotificationIconSet {

	private final Image infoIcon;
	private final Image errorIcon;
	private final Image warningIcon;
	private final Image neutralIcon;

	public NotificationIconSet(@NotNull ImageProvider imageProvider) {
		final Image neutralIcon = imageProvider.getImage(0, 0);
		// Except on macOS, the neutral image is replaced by the event queue's disabled variant of
		// it.
		this.neutralIcon = Platform2.isMac() ? neutralIcon : UiThread.getEventQueue().getDisabledImage(neutralIcon);
		infoIcon = imageProvider.getImage(0, 1);
		warningIcon = imageProvider.getImage(0, 2);
		errorIcon = imageProvider.getImage(0, 3);
	}

	public Image getNeutralIcon() {
		return neutralIcon;
	}

	public Image getErrorIcon() {
		return errorIcon;
	}

	public Image getWarningIcon() {
		return warningIcon;
	}

	public Image getInfoIcon() {
		return infoIcon;
	}

}
