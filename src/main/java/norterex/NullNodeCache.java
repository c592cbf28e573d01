/*
 * Satisfies NodeCache without keeping any data, so every lookup misses.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class NullNodeCache implements NodeCache {
    @Override
    public
    @Nullable
    CommitHash findNode(@NotNull BranchBinding binding, long revision) {
        // Always a miss, since storeNode discards its input.
        return null;
    }

    /**
     * Does nothing, so stored nodes are never found later.
     */
    @Override
    public void storeNode(@NotNull CommitHash node, @NotNull BranchBinding binding, long revision) {

    }

}
