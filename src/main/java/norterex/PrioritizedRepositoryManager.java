package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;

/**
 * A pool of Git repositories that can hand out a repository with a scheduling priority; pools
 * without it only open with the default priority.
 */
public interface PrioritizedRepositoryManager {
    /**
     * Opens the repository of the Git directory; a higher priority gets served first.
     */
    @NotNull
    FileRepository2 openPrioritized(@NotNull File gitDir, int priority);
}
