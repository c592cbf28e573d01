/*
 * Passes the link actions of the commit popup handler to a UrlMenuProvider: opening a link,
 * looking up a URL and registering a link's menu on a control each go straight to the provider.
 * GitLogGraph builds it in createTable.
 */
package norterex;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class PropertiesBridge implements ActionRegistry
{
    final UrlMenuProvider provider;
    final GitLogGraph graph;

    PropertiesBridge(GitLogGraph gitLogGraph, UrlMenuProvider urlMenuProvider)
    {
        this.graph = gitLogGraph;
        this.provider = urlMenuProvider;
    }

    @Override
    public void openLink(@NotNull String key)
    {
        this.provider.openLink(key);
    }

    @Override
    @Nullable
    public String lookup(@NotNull String url)
    {
        return this.provider.lookup(url);
    }

    @Override
    public void register(@NotNull String text, @NotNull MenuBuilder builder, @NotNull Control control)
    {
        this.provider.register(text, builder, control);
    }
}
