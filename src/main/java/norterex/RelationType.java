package norterex;

/**
 * How a commit relates to the compared branches.
 */
public enum RelationType {
    AHEAD, BEHIND, COMMON, INCOMING, AUXILIARY
}
