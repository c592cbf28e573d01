/*
 * Adapts commit groups to text matching: each group is matched by its display name, using the
 * factory built below.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ContentProviderAdapter extends DefaultMatcher
{
    final RewriteHistoryDialog owner;

    ContentProviderAdapter(RewriteHistoryDialog res, boolean filtered)
    {
        super(filtered);
        this.owner = res;
    }

    @Override
    @NotNull
    protected MatcherFactory getFactory()
    {
        // The contains-matcher factory is wrapped in CaseInsensitiveFactory rather than used
        // directly.
        CaseInsensitiveFactory factory = new CaseInsensitiveFactory(ContainsMatcherFactory.containsFactory);
        return factory;
    }

    @Nullable
    protected String getLabel(@NotNull CommitGroup match)
    {
        return match.getDisplayName();
    }

    @Override
    @Nullable
    protected String extractText(@NotNull Object source)
    {
        // Every source is cast to CommitGroup, so a source of any other type throws
        // ClassCastException. The label may be null.
        return getLabel((CommitGroup) source);
    }
}
