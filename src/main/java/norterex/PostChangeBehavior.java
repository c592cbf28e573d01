package norterex;

/**
 * Where the focus goes after a change has been taken over in a diff or merge view.
 */
public enum PostChangeBehavior {
    /**
     * The focus moves to the next change.
     */
    FOCUS_NEXT_CHANGE,
    /**
     * The focus moves to the editor the change was taken into.
     */
    FOCUS_CHANGED_EDITOR,
    /**
     * The focus stays where it is.
     */
    NONE
}
