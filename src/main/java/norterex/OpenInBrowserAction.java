/*
 * Menu action that passes its fixed URL to BrowserLauncher and ignores the returned result.
 */
package norterex;

class OpenInBrowserAction extends UiAction
{

	final String url;

	OpenInBrowserAction(final UrlMenuProvider owner, final String name, final String url)
	{
		super(name);
		this.url = url;
	}

	@Override
	protected void executeAction()
	{
		BrowserLauncher.openUrl(this.url);
	}
}
