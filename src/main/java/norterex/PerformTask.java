/*
 * Notification whose text is the owner's describe output turned into a single link; a click on
 * that link removes the notification and gives the command host a PerformCallback.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Task to perform the operation via a click
 */
class PerformTask extends Notification {

	private final String performName = commandId("perform");
	final NotificationBackgroundTask owner;

	PerformTask(NotificationBackgroundTask kit, String id, String header, String headline,
	            Severity2 severity, NotificationGroup listener, boolean allowClose, ItemObserver statusSource) {
		super(id, header, headline, severity, listener, allowClose, statusSource);
		this.owner = kit;
	}

	@Override
	public void render(@NotNull TextAttributes attrs) {
		String subject = this.owner.describe(this.owner.repository, attrs);

		// Two trailing newlines set the link apart from any text before it.
		attrs.ensureTrailingNewlines(2);
		attrs.appendLink(subject, this.performName);
	}

	@Override
	public void handleResponse(@NotNull String id) {
		// The perform link is the only one rendered, so any other id fails this check.
		Assertions.check(this.performName.equals(id));

		this.owner.cancelActive();
		this.owner.executor.setRunner(new PerformCallback(this, this));
	}
}
