package norterex;

/**
 * An entry of the grid of the output view.
 */
public class GridNode {
}
