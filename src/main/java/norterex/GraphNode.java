package norterex;

/**
 * A node of the commit graph as the columns of the commit table render it.
 */
public class GraphNode {
}
