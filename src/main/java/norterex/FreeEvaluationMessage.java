/*
 * Notification saying the license doesn't cover this version and offering a free evaluation.
 * render writes the notice and a link built from a free-updates-expired license request, and
 * handleResponse opens any clicked URL in the browser.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class FreeEvaluationMessage extends Notification {

	final AppBootstrap owner;
	final LicenseRequestFactory resources;

	FreeEvaluationMessage(AppBootstrap owner, String id, String title, String key, Severity2 severity, NotificationGroup group, boolean permanent, ItemObserver localization, LicenseRequestFactory resources) {
		super(id, title, key, severity, group, permanent, localization);
		this.owner = owner;
		this.resources = resources;
	}

	@Override
	public void render(@NotNull TextAttributes wk) {
		LicenseRequest request = resources.createRequest("free-updates-expired");
		wk.setLinkData("Your license does not cover this " + AppLocations.getSecondaryPath() + " version. You may evaluate it free of charge.");
		// Two trailing newlines separate the notice from the link, which is built from the
		// request's baseUrl and query.
		wk.ensureTrailingNewlines(2);
		wk.appendLink(request.baseUrl, request.query);
	}

	@Override
	public void handleResponse(@NotNull String url) {
		BrowserLauncher.openUrl(url);
	}

}
