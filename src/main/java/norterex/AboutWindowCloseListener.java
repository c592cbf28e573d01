/*
 * On any option value, clears the opener's openWindow so the next show opens a new window.
 */
package norterex;

class AboutWindowCloseListener implements OptionHandler
{
	final AboutDialogOpener opener;

	AboutWindowCloseListener(AboutDialogOpener opener)
	{
		this.opener = opener;
	}

	@Override
	public void handleOption(int option)
	{
		opener.openWindow = null;
	}

}
