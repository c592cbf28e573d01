package norterex;

/**
 * Kinds of change.
 */
public enum DiffRangeKind {

    /**
     * Kinds a diff range can have: lines present on both sides, only on the right, or only on the
     * left.
     */
    modified,

    added,

    removed
}
