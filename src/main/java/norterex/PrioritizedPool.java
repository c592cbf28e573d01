package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;

/**
 * A pool of Mercurial repositories that can hand out a repository with a scheduling priority;
 * pools without it only open with the default priority.
 */
public interface PrioritizedPool {
    /**
     * Opens the repository in the directory; a higher priority gets served first.
     */
    @NotNull
    FileRepository2 create(@NotNull File directory, int priority);
}
