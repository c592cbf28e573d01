/*
 * Sample notification with two links: render writes the non-breaking-space text, two line breaks,
 * then "Remove" and "Add" separated by a non-breaking space. handleResponse makes the item
 * unselectable on "remove". Any other response posts a new ErrorDialog to the separate
 * NotificationManager, while the notification itself is registered with the observer passed to
 * super.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class RemovableErrorSample extends Notification {

	final NotificationManager dialogParent;
	private int errorCount;
	final AppBootstrap owner;

	RemovableErrorSample(AppBootstrap settings, String id,
			String subjectFormat,
			String subject, Severity2 severity, NotificationGroup group,
			boolean enabled, ItemObserver dialogParent1,
			NotificationManager dialogParent) {
		super(id, subjectFormat,
				subject, severity, group, enabled, dialogParent1);
		this.owner = settings;
		this.dialogParent = dialogParent;
	}

	@Override
	public void render(@NotNull TextAttributes dialog) {
		dialog.setLinkData(
				" dfk fk sfjsd fd fs lf dfj ksdjf sdk fksdkf dskf s non-breakable-spaces"
						+
						"\u00A0should\u00A0not\u00A0be\u00A0wrapped" +
						" fdsfj dksfj sdkfj sdfj sdkf ksdjfksdj fkd sfksd f");

		dialog.ensureTrailingNewlines(2);

		dialog.appendLink("Remove", "remove");

		dialog.setLinkData("\u00A0");

		dialog.appendLink("Add", "add");
	}

	@Override
	public void handleResponse(@NotNull String response) {
		if (response.equals("remove")) {
			setSelectable(false);
		} else {
			// The post-increment yields "error0", "error1" and so on, so repeated clicks on the
			// same instance never reuse an id.
			new ErrorDialog(this, "error" + errorCount++, null,
					"Information fjksdf sdkj fksdj fkjdsj fkds jfkdf sdjf sdfj sdjf sdfj sdjfjsd fkdsjf sdj f jsdf jsd jfsjdf sdj fsj df sdjf sdjf sdf sdfjsd fsdj fl sdjlfjsdl",
					Severity2.ERROR, null, true, dialogParent)
							.refreshEnabled();
		}
	}
}
