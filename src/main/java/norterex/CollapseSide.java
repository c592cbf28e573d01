package norterex;

/**
 * Used by {@link PaneCollapser}.
 */
public
enum CollapseSide {
    /**
     * Names which panes are to be shown.
     */
    left,
    right,
    both
}
