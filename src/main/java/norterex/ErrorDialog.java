package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Error notification added by RemovableErrorSample; its text checks non-breaking spaces are not
 * wrapped.
 */
class ErrorDialog extends Notification {
	final RemovableErrorSample owner;

	ErrorDialog(RemovableErrorSample dialog, String itemId,
			String subjectFormat,
			String subject, Severity2 severity, NotificationGroup group,
			boolean enabled, ItemObserver dialogParent) {
		super(itemId, subjectFormat,
				subject, severity, group, enabled, dialogParent);
		this.owner = dialog;
	}

	@Override
	public void render(@NotNull TextAttributes dialog) {
		dialog.setLinkData(
				" dfk fk sfjsd fd fs lf dfj ksdjf sdk fksdkf dskf s non-breakable-spaces"
						+
						"\u00A0should\u00A0not\u00A0be\u00A0wrapped" +
						" fdsfj dksfj sdkfj sdfj sdkf ksdjfksdj fkd sfksd f");
	}
}
