package norterex;

/**
 * The result of a pattern match; no match is signalled by null.
 */
public enum IgnoreResult {

    /**
     * A path that is ignored.
     */
    IGNORED,

    /**
     * A path that is explicitly not ignored, by a negation entry like "!*.foo"; evaluation stops there.
     */
    UNIGNORED
}
