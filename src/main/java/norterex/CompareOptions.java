package norterex;

/**
 * How changed blocks of a diff are shaped: whether added or removed lines at the start and end
 * of a block get blocks of their own, and whether nearby change blocks are joined.
 */
public class CompareOptions {
    private final boolean splitLeadingAndTrailing;
    private final boolean coalesceNearbyChangeBlocks;

    public CompareOptions(boolean splitLeadingAndTrailing, boolean coalesceNearbyChangeBlocks) {
        this.splitLeadingAndTrailing = splitLeadingAndTrailing;
        this.coalesceNearbyChangeBlocks = coalesceNearbyChangeBlocks;
    }

    public boolean shouldSplitBlocks() {
        return splitLeadingAndTrailing;
    }

    /**
     * Whether the differ joins change blocks that are only a few lines apart.
     */
    public boolean getDifferOption() {
        return coalesceNearbyChangeBlocks;
    }
}
