/*
 * Opens the registration page, then closes the dialog with Cancel's code -1 on success or with
 * Register Later's code 4 otherwise.
 */
package norterex;

class OpenBrowserAction2 extends OpenUrlAction
{
	final LicenseFailureDialog dialog;

	OpenBrowserAction2(LicenseFailureDialog dialog, String registerLabel, String registerUrl, String shellTitle, DialogParent identity)
	{
		super(registerLabel, registerUrl, shellTitle, identity);
		this.dialog = dialog;
	}

	@Override
	protected void executeAction()
	{
		dialog.close(tryOpenBrowser() ? -1 : 4);
	}
}
