/*
 * Finds a LookupResult2 for an svn mount and optional prefix, tests whether a result is accepted,
 * and applies a result to the given repository and store.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface Resolver {
    boolean accepts(@NotNull LookupResult2 npos);

    @Nullable
    LookupResult2 find(@NotNull GitSvnRepository writer, @NotNull RepoStore repo, @NotNull String svnMount, @Nullable String prefix);

    void resolveInto(@NotNull GitSvnRepository writer, @NotNull RepoStore repo, @NotNull String svnMount, @Nullable String prefix, @NotNull LookupResult2 result);
}
