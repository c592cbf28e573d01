package norterex;

/**
 * Tells whether a layout choice is enabled.
 */
public interface LayoutMode {
}
