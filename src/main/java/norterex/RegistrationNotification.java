package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Reminder in the blame window that this copy is not registered yet; it says what registering
 * brings.
 */
class RegistrationNotification extends Notification {

	final BlameViewPanel owner;

	RegistrationNotification(BlameViewPanel owner, String category, String subject, String text, Severity2 severity,
	                         NotificationGroup group, boolean dismissable, ItemObserver store) {
		super(category, subject, text, severity, group, dismissable, store);
		this.owner = owner;
	}

	@Override
	public void render(@NotNull TextAttributes attributes) {
		attributes.setLinkData(RegisterLicenseDialog2.describe());
	}
}
