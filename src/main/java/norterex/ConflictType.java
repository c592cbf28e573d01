package norterex;

/**
 * The kinds of conflict types.
 */
public enum ConflictType {
    ADDED_BY_THEM,
    ADDED_BY_US,
    BOTH_ADDED,
    BOTH_DELETED,
    BOTH_MODIFIED,
    DELETED_BY_THEM,
    DELETED_BY_US
}
