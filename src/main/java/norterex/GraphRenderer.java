package norterex;

/**
 * Paints the lanes and dots of the commit graph.
 */
public class GraphRenderer {
}
