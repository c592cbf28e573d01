package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Helper struct that pairs the data of revision and matching history node.
 */
class HistoryPair {

    final FileHistoryNode node;
    final RevisionEntry entry;

    /**
     * The entry may be null, and toString then prints "null" in its place.
     */
    HistoryPair(@NotNull FileHistoryNode node, @Nullable RevisionEntry entry) {
        this.node = node;
        this.entry = entry;
    }

    @Override
    public String toString() {
        return "(" + node + "," + entry + ")";
    }

}
