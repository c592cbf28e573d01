package norterex;

/**
 * The kinds of commit branch kinds.
 */
public enum CommitBranchKind {
    AHEAD,
    AUXILIARY,
    BEHIND,
    COMMON,
    INCOMING
}
