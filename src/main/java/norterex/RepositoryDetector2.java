/*
 * Checks the searcher asks of each directory: container, plain repository, and a container's
 * sub-repositories.
 */
package norterex;

import java.io.File;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public interface RepositoryDetector2 {
    boolean isRepositoryContainer(@NotNull File dir);

    boolean isRepository(@NotNull File dir);

    Set<File> getSubRepositories(@NotNull File dir);
}
