/*
 * Looks up the commit references of a repository root; the result may be null.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface CommitRefsProvider {
    @Nullable
    RefSource getCommitRefs(@NotNull RepositoryRoot repository);
}
