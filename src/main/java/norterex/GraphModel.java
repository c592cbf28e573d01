package norterex;

/**
 * The model of the log's commit graph: loads and reloads the graph in the background and tells
 * its listeners of the result.
 */
public class GraphModel {
}
