package norterex;

/**
 * The node set of a refreshable selection model: the root and anchor refs of a graph.
 */
public abstract class GraphRootManager {
}
