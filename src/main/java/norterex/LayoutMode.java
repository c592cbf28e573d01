package norterex;

/**
 * GMDOC LayoutMode.
 */
public interface LayoutMode {
}
