/*
 * Tests one log commit row against the given repository, with a token for cancelling the check.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface CommitPredicate extends GraphModelProvider
{
    public boolean matches(@NotNull LogCommitRow commitRow3, @NotNull GitRepository2 repo, CancelToken cancelToken) ;
}
