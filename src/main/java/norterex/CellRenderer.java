package norterex;

/**
 * A cell renderer.
 */
public interface CellRenderer {
}
