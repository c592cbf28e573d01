package norterex;

/**
 * GMDOC GraphNode.
 */
public class GraphNode {
}
