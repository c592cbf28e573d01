package norterex;

/**
 * Tells whether a layout choice is enabled.
 */
public interface LayoutMode {
    /**
     * Whether the panels are laid out side by side rather than stacked.
     */
    boolean isHorizontalLayout();
}
