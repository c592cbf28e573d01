package norterex;

/**
 * A cell grid.
 */
public interface CellGrid {
}
