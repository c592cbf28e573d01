/*
 * Per repository root, gives an item source and log root settings, plus one RangeLookup that takes
 * no root.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface RepositoryAccess {

    @NotNull
    ItemSource getRepository(@NotNull RepositoryRoot repository);

    @NotNull
    LogRootSettings getRevision(RepositoryRoot param);

    @NotNull
    RangeLookup getStatus();
}
