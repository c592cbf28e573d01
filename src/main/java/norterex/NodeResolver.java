/*
 * Declares one lookup that maps a repository root to a non-null revision source.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface NodeResolver {
    @NotNull
    RevisionSource resolve(@NotNull RepositoryRoot repository);
}
