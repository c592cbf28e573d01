/*
 * Menu action that copies its fixed URL to the clipboard of the display that owns the given
 * control.
 */
package norterex;

import org.eclipse.swt.widgets.Control;

class CopyUrlAction extends UiAction
{

	final String url;
	final Control contextObj;

	CopyUrlAction(final UrlMenuProvider owner, final String name, final String url, final Control contextObj)
	{
		super(name);
		this.url = url;
		this.contextObj = contextObj;
	}

	@Override
	protected void executeAction()
	{
		DpiUtil.copyToClipboard(this.url, this.contextObj.getDisplay());
	}
}
