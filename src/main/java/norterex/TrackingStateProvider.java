/*
 * Supplies the tracking state for a repository root, or null when there is none.
 */
package norterex;

import org.eclipse.jgit.annotations.Nullable;
import org.jetbrains.annotations.NotNull;

public interface TrackingStateProvider {
    @Nullable
    public BranchTrackingState getState(@NotNull RepositoryRoot repo);
}
