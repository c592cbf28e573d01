package norterex;

/**
 * What a graph column needs to paint one row: the node, its lanes and colors.
 */
public class GraphPaintContext {
}
