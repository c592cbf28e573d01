/*
 * Handles URLs for link menus: openLink opens the URL in the browser, and lookup returns it
 * unchanged. register adds Open in Browser as the default entry and Copy URL as a non-default
 * entry.
 */
package norterex;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class UrlMenuProvider implements ActionRegistry
{

	@Override
	public void openLink(@NotNull final String url)
	{
		BrowserLauncher.openUrl(url);
	}

	@Nullable
	@Override
	public String lookup(@NotNull final String url)
	{
		return url;
	}

	@Override
	public void register(@NotNull final String url, @NotNull final MenuBuilder menuBuilder, @NotNull final Control contextObj)
	{
		menuBuilder.add(new OpenInBrowserAction(this, "Open in Browser", url));
		menuBuilder.addNonDefault(new CopyUrlAction(this, "Copy URL", url, contextObj));
	}
}
