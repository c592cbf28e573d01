/*
 * Sample warning notification posted when debug.dummyNotifications is set. render writes a long
 * run of short words to show whether wrapping keeps the dialog from becoming too tall.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class WarningDialogSample extends Notification {
	final AppBootstrap owner;

	WarningDialogSample(AppBootstrap settings, String id,
			String subjectFormat,
			String subject, Severity2 severity, NotificationGroup group,
			boolean enabled, ItemObserver dialogParent) {
		super(id, subjectFormat,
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
