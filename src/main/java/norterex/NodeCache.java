/*
 * Maps a branch binding and revision number to a commit hash; findNode returns null on a miss, and
 * DEFAULT keeps nothing.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface NodeCache {
    /**
     * Implementation that stores nothing and finds nothing.
     */
    NodeCache DEFAULT = new NullNodeCache();

    @Nullable
    CommitHash findNode(@NotNull BranchBinding binding, long revision);

    void storeNode(@NotNull CommitHash node, @NotNull BranchBinding binding, long revision);
}
