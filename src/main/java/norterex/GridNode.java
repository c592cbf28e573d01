package norterex;

/**
 * GMDOC GridNode.
 */
public class GridNode {
}
