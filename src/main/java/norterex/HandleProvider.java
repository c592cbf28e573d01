package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Provides the handle of a view to the commands that run on it: the repository root the view
 * shows.
 */
public interface HandleProvider {
    @NotNull
    RepositoryRoot getRoot();
}
