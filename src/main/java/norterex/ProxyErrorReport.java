/*
 * Dialog task that handleConnectionError builds from the failure message, details, title,
 * settings, credentials and owner, then asks whether it was confirmed.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class ProxyErrorReport extends DialogTask {
	
	final String message;
	final StringBuilder details;
	final String title;
	final HttpProxySettings settings;
	final ProxyCredentials credentials;
	final DialogParent context;
	
	ProxyErrorReport(final String message, final StringBuilder details, final String title, final HttpProxySettings settings, final ProxyCredentials credentials, final DialogParent context) {
		this.message = message;
		this.details = details;
		this.title = title;
		this.settings = settings;
		this.credentials = credentials;
		this.context = context;
	}
	
	/**
	 * Builds a new dialog on each call; details becomes a string here, so text appended before
	 * this point is included.
	 */
	@NotNull
	@Override
	protected BaseDialog createDialog() {
		final ProxyErrorDialog proxyErrorDialog;
		proxyErrorDialog = new ProxyErrorDialog(this.message, this.details.toString(), this.title, this.settings, this.credentials, this.context);
		final ProxyErrorDialog baseDialog;
		baseDialog = proxyErrorDialog;
		if (baseDialog != null) {
			return baseDialog;
		}
		throw new IllegalStateException("@NotNull method must not return null");
	}
	
}
