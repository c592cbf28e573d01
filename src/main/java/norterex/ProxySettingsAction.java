/*
 * Opens the proxy connection page and, once it closes, closes the failure dialog with the Retry
 * code 8.
 */
package norterex;

class ProxySettingsAction extends UiAction
{
	final LicenseFailureDialog dialog;

	ProxySettingsAction(LicenseFailureDialog dialog, String title)
	{
		super(title);
		this.dialog = dialog;
	}

	@Override
	protected void executeAction()
	{
		new ConnectionPage(AppLocations.getSecondaryPath(), dialog.proxyConfig, dialog.credentials, dialog.getOwner()).show(i -> dialog.close(8));
	}
}
