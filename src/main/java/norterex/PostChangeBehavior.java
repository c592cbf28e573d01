package norterex;

/**
 * TODO_DOC
 */
public enum PostChangeBehavior {
    FOCUS_NEXT_CHANGE, NONE
}
