/*
 * Sample error notification posted when debug.dummyNotifications is set. render writes text, one
 * word through setText, more text and a line break, then a long slash-separated token with no
 * spaces to test wrapping of unbreakable words.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class ErrorDialogSample extends Notification {
	final AppBootstrap owner;

	ErrorDialogSample(AppBootstrap settings, String id,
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
				"This is a longer text with short words. The next line will contain a ");

		dialog.setText("long");

		dialog.setLinkData(
				" word which must not be wrapped.");
		// Forces the token onto its own line so its width alone decides how it wraps.
		dialog.ensureTrailingNewlines(1);

		dialog.setLinkData(
				"dfksdjfkjsdkfjdsjfkdsjfjj/fsdjfksdkfjsdf7/fjdskfsdkfjfdsjfkdsfksdkjf/fdshfjdhsjfhsdfsdhflsfj");
	}
}
