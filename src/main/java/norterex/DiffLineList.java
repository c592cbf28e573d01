package norterex;

/** Linked line storage for one side of {@link TwoSidedDiff}. */
public final class DiffLineList extends ChainList {
}
