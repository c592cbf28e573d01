package norterex;

/**
 * The section of the journal graph a commit is shown in.
 */
public enum CommitRole {
    AHEAD,
    BEHIND,
    INCOMING,
    AUXILIARY,
    COMMON
}
