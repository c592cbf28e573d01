/*
 * Error dialog for a failed connection, with a button that opens the proxy connection page plus
 * Cancel and Retry. It keeps the url text, settings and credentials only so that
 * ProxyErrorDialogAction can pass them to ConnectionPage. Its title comes from DialogStrings, not
 * from the caller.
 */
package norterex;

import org.eclipse.swt.widgets.Button;
import org.jetbrains.annotations.NotNull;

final class ProxyErrorDialog extends AbstractDialog {
	
	final String url;
	final HttpProxySettings settings;
	final ProxyCredentials credentials;
	
	public ProxyErrorDialog(@NotNull final String message, @NotNull final String details, @NotNull final String url, @NotNull final HttpProxySettings settings,
	                        @NotNull final ProxyCredentials credentials, @NotNull final DialogParent context) {
		// super must run first, so the null checks below happen after the values have already
		// reached the base dialog.
		super(IconLabel.ERROR, DialogStrings.getConnectionFailedTitle(), message, details, context);
		if (message == null) {
			throw new IllegalArgumentException("Argument message for @NotNull parameter must not be null");
		}
		if (details == null) {
			throw new IllegalArgumentException("Argument details for @NotNull parameter must not be null");
		}
		if (url == null) {
			throw new IllegalArgumentException("Argument url for @NotNull parameter must not be null");
		}
		if (settings == null) {
			throw new IllegalArgumentException("Argument settings for @NotNull parameter must not be null");
		}
		if (credentials == null) {
			throw new IllegalArgumentException("Argument credentials for @NotNull parameter must not be null");
		}
		if (context == null) {
			throw new IllegalArgumentException("Argument context for @NotNull parameter must not be null");
		}
		this.url = url;
		this.settings = settings;
		this.credentials = credentials;
	}
	
	@Override
	protected Button createButtons(@NotNull final ButtonBar buttons, @NotNull final MnemonicAssigner mnemonicAssigner) {
		if (buttons == null) {
			throw new IllegalArgumentException("Argument buttons for @NotNull parameter must not be null");
		}
		if (mnemonicAssigner == null) {
			throw new IllegalArgumentException("Argument mnemonicAssigner for @NotNull parameter must not be null");
		}
		
		// This button runs ProxyErrorDialogAction, which opens ConnectionPage, instead of carrying
		// a result id like the two buttons below.
		buttons.addButton(new ProxyErrorDialogAction(this, DialogStrings.appendEllipsis(DialogStrings.getProxyDialogTitle())), ButtonRole.AFFIRMATION);
		
		this.createButton(DialogStrings.getCancel(), -1, ButtonRole.CANCEL, buttons, null);
		// Cancel carries id -1 and Retry carries id 2; the Retry button is the one returned to the
		// base dialog.
		return this.createButton(DialogStrings.getRetryLabel(), 2, ButtonRole.AFFIRMATION, buttons, null);
	}
	
}
