package norterex;

import java.util.Comparator;

import org.jetbrains.annotations.NotNull;

/**
 * Orders commit graph edges by their start commits, newer first, and the edges of one start
 * commit by their order among its parents.
 */
public final class EdgeComparator implements Comparator<GraphEdge> {
    private final ItemLookup lookup;

    public EdgeComparator(@NotNull ItemLookup lookup) {
        this.lookup = lookup;
    }

    @Override
    public int compare(GraphEdge left, GraphEdge right) {
        Long leftTime = this.lookup.getTimestamp(left.getStartCommit());
        Long rightTime = this.lookup.getTimestamp(right.getStartCommit());
        // commits without a timestamp come last
        if (leftTime == null || rightTime == null) {
            if (leftTime != rightTime) {
                return leftTime == null ? 1 : -1;
            }
        } else if (!leftTime.equals(rightTime)) {
            return Long.compare(rightTime, leftTime);
        }

        return Integer.compare(left.getDetails().getOrder(), right.getDetails().getOrder());
    }
}
