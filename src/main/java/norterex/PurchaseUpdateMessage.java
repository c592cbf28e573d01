/*
 * Notification that the support period has ended, or will end, offering an update license. render
 * writes the notice text, then the purchase, remind-later and never-again options with separators
 * between them. handleResponse opens the browser for the purchase key and passes every other key
 * to Notification. Remind later schedules a reminder with 7, and creating the listener makes the
 * notification selectable.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class PurchaseUpdateMessage extends Notification {

	final AppBootstrap owner;
	final boolean expired;
	final LicenseRequestFactory resources;
	/**
	 * Command key made once per notification; the purchase option carries it and handleResponse
	 * compares against it.
	 */
	private final String purchaseUpdateKey = commandId("purchase-update");

	PurchaseUpdateMessage(AppBootstrap owner, String id, String title, String key, Severity2 severity, NotificationGroup group, boolean permanent, ItemObserver localization, boolean expired, LicenseRequestFactory resources) {
		super(id, title, key, severity, group, permanent, localization);
		this.owner = owner;
		this.expired = expired;
		this.resources = resources;
	}

	@Override
	public void render(@NotNull TextAttributes wk) {
		// expired chooses past or future wording; the rest of the text is the same in both cases.
		wk.setLinkData(
				expired
				?	"You may continue to use " + AppLocations.getSecondaryPath() + ", just your support period expired."
				:	"You may continue to use " + AppLocations.getSecondaryPath() + ", just your support period will end."
		);
		wk.ensureTrailingNewlines(2);
		wk.setLinkData("To extend your support, please purchase an update license and upgrade to the latest " + AppLocations.getSecondaryPath() + " version.");
		wk.ensureTrailingNewlines(2);
		renderOption(RegisterTexts.purchaseLabel(true), purchaseUpdateKey, wk);
		renderSeparator(wk);
		renderRemindLater(wk);
		renderSeparator(wk);
		renderNeverAgain(wk);
	}

	@Override
	public void handleResponse(@NotNull String key) {
		if (purchaseUpdateKey.equals(key)) {
			BrowserLauncher.openUrl(resources.createRequest("notification").query);
		} else {
			super.handleResponse(key);
		}
	}

	@Override
	protected void remindLater() {
		scheduleReminder(7);
	}

	@Override
	public void createListener() {
		setSelectable(true);
	}

}
