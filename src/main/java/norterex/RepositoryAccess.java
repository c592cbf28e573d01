package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Per-repository views of items and log settings, plus the overall status.
 */
public interface RepositoryAccess {

    @NotNull
    ItemSource getRepository(@NotNull Repository4 repository);

    @NotNull
    LogRootSettings getRevision(Repository4 param);

    @NotNull
    RangeLookup getStatus();
}
