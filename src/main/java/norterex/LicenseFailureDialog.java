/*
 * Error dialog for a failed license request, offering proxy settings, the registration page in a
 * browser, retry, an optional register-later choice and cancel.
 */
package norterex;

import org.eclipse.swt.widgets.Button;
import org.jetbrains.annotations.NotNull;

final class LicenseFailureDialog extends AbstractDialog
{
	// members
	private final OpenUrlAction openBrowserAction;
	/**
	 * Number of retries made so far; it decides which buttons appear and which one is the default.
	 */
	private final int attempts;
	final HttpProxySettings proxyConfig;
	final ProxyCredentials credentials;

	// init
	public LicenseFailureDialog(String title, String message, int attempts, @NotNull DialogParent owner,
	                            String registerUrl, @NotNull HttpProxySettings proxyConfig, @NotNull ProxyCredentials credentials)
	{
		super(IconLabel.ERROR, title, message, "Please make sure that no firewall is blocking the request and try again. If it still fails, please try to manually request a license from " + registerUrl + ".", owner);
		this.proxyConfig = proxyConfig;
		this.attempts = attempts;
		this.credentials = credentials;

		openBrowserAction = new OpenBrowserAction2(this, "Open Browser", registerUrl, title, owner);
	}

	// create/destroy

	@Override
	protected Button createButtons(@NotNull ButtonBar buttonBar, @NotNull MnemonicAssigner mnemonicAssigner)
	{
		// The proxy action closes this dialog with the Retry code 8 once the connection page
		// closes, so new proxy settings are tried at once.
		createButton(new ProxySettingsAction(this, DialogStrings.appendEllipsis("Proxy")), ButtonRole.AFFIRMATION, buttonBar, mnemonicAssigner);

		Button openBrowserButton = createButton(openBrowserAction, ButtonRole.AFFIRMATION, buttonBar, mnemonicAssigner);
		Button retryButton = createButton("Retry", 8, ButtonRole.AFFIRMATION, buttonBar, mnemonicAssigner);
		if (attempts > 0)
			createButton("Register Later", 4, ButtonRole.AFFIRMATION, buttonBar, mnemonicAssigner);
		createButton(DialogStrings.getCancel(), -1, ButtonRole.CANCEL, buttonBar, null);

		// Example: with attempts 0 there is no Register Later and Retry is the default; from
		// attempts 3 on, Open Browser becomes the default.
		return attempts < 3 ? retryButton : openBrowserButton;
	}
}
