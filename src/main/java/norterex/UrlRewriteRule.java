/*
 * Holds a URL and an optional rewrite root behind LookupResult2. getStart gives the URL and
 * getPrevious the rewrite root. getNext is always null and hasMore always true.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class UrlRewriteRule implements LookupResult2 {
    private final SvnUrl url;
    private final SvnUrl rewriteRoot;

    public UrlRewriteRule(@NotNull SvnUrl url, @Nullable SvnUrl rewriteRoot) {
        this.url = url;
        this.rewriteRoot = rewriteRoot;
    }

    @Override
    @NotNull
    public SvnUrl getStart() {
        return url;
    }

    @Override
    @Nullable
    public SvnUrl getPrevious() {
        return rewriteRoot;
    }

    @Override
    @Nullable
    public SvnUrl getNext() {
        return null;
    }

    @Override
    public boolean hasMore() {
        return true;
    }
}
