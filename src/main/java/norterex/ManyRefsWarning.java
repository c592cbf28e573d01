/*
 * Notification warning about many refs, with a how-to link and remind-later and never-again
 * choices. Scheduling a reminder first clears the owning refresh task's pending value and then
 * defers to the superclass.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

@SuppressWarnings({ "RedundantSuppression", "DataFlowIssue" })
class ManyRefsWarning extends Notification {

	private final String helpTopic = "howto";

	final BranchRefreshTask owner;

	ManyRefsWarning(
			BranchRefreshTask owner,
			String category,
			String subject,
			String description,
			Severity2 severity,
			NotificationGroup group,
			boolean suppressable,
			ItemObserver settingsStore) {
		super(category, subject, description, severity, group, suppressable, settingsStore);
		this.owner = owner;
	}

	// The link carries helpTopic as its data, which handleResponse recognises, and the two
	// trailing newlines set the text apart from the choice links.
	@Override
	public void render(@NotNull TextAttributes text) {
		if (text == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		}
		text.setLinkData("For details on how to workaround this problem, see the ");
		text.setText("Many Refs");
		text.setLinkData(" section of the ");
		text.appendLink("How-To", helpTopic);
		text.setLinkData(".");
		text.ensureTrailingNewlines(2);
		this.renderRemindLater(text);
		this.renderSeparator(text);
		this.renderNeverAgain(text);
	}

	// Link data equal to helpTopic opens the performance tuning page in the browser, and any other
	// response goes to the superclass.
	@Override
	public void handleResponse(@NotNull String data) {
		if (data == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		}
		if (helpTopic.equals(data)) {
			BrowserLauncher.openUrl("https://docs.example/doc/display/SG/Performance+Tuning#manyrefs");
		} else {
			super.handleResponse(data);
		}
	}

	@Override
	protected void remindLater() {
		this.scheduleReminder(1);
	}

	// Creating the listener schedules a reminder with argument 1 through remindLater.
	@Override
	public void createListener() {
		this.remindLater();
	}

	@Override
	public void scheduleReminder(int i) {
		this.owner.pending.setValue(null);
		super.scheduleReminder(i);
	}
}
