/*
 * Demo notification that showSettingsErrors posts with a three-day auto-close delay. render fills
 * the dialog with a long run of short words to show whether wrapping keeps it from growing too
 * tall.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class AutoCloseInfoDialog extends Notification {
	final AppBootstrap owner;

	AutoCloseInfoDialog(AppBootstrap settings, String itemId,
			String subjectFormat,
			String subject, Severity2 severity, NotificationGroup group,
			boolean enabled, ItemObserver dialogParent) {
		super(itemId, subjectFormat,
				subject, severity, group, enabled, dialogParent);
		this.owner = settings;
	}

	@Override
	public void render(@NotNull TextAttributes dialog) {
		dialog.setLinkData(
				"This is a longer text with short words. It should be wrapped easily and must not be rendered too long (in the height). "
						+
						"This is a longer text with short words. It should be wrapped easily and must not be rendered too long (in the height).");
	}
}
