/*
 * Gives access to the root file model and looks up a managed repository for a path, returning null
 * when none is found. It also traverses from a node path with a callback and a starting Level2
 * depth, returning a Level2, and schedules runnables.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface TreeController {
    public @NotNull FileModel getRoot();

	@Nullable
    public ManagedRepository findNodeFor(@NotNull UnixPath repoPath);

	@NotNull
	Level2 traverse(UnixPath nodePath,
                           NodeCallback recipient,
                           @NotNull Level2 depth,
                           boolean initPath,
                           boolean forceInit);

    public void scheduleRun(@NotNull Runnable runnable);
}
