/*
 * Reads and writes a UrlRewriteRule in RepoStore under a key and branch, using the sub-keys url
 * and rewriteRoot. find returns null when no url is stored, and gives a null root when rewriteRoot
 * is absent.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class UrlRewriteRuleCodec implements Resolver {
    @Override
    public boolean accepts(@NotNull LookupResult2 value) {
        // Any other LookupResult2 type is rejected.
        return value instanceof UrlRewriteRule;
    }

    @Override
    @Nullable
    public LookupResult2 find(@NotNull GitSvnRepository repo, @NotNull RepoStore state, @NotNull String key, @Nullable String branch) {
        String urlNotation = state.resolveValue(key, branch, "url");
        if (urlNotation == null)
            return null;
        String rewriteRootNotation = state.resolveValue(key, branch, "rewriteRoot");
        SvnUrl url = SvnUrl.parseEncoded(urlNotation);
        SvnUrl rewriteRoot = rewriteRootNotation != null ? SvnUrl.parseEncoded(rewriteRootNotation) : null;

        return new UrlRewriteRule(url, rewriteRoot);
    }

    @Override
    public void resolveInto(@NotNull GitSvnRepository repo, @NotNull RepoStore state, @NotNull String key, @Nullable String branch, @NotNull LookupResult2 value) {
        state.storeValue(key, branch, "url", value.getStart().toString());
        // With no rewrite root the stored value is removed, so a root written by an earlier call
        // is not read back by find.
        SvnUrl previous = value.getPrevious();
        if (previous != null)
            state.storeValue(key, branch, "rewriteRoot", previous.toString());
        else
            state.removeValue(key, branch, "rewriteRoot");

    }
}
