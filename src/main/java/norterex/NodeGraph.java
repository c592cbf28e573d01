package norterex;

/**
 * Node graph.
 */
public class NodeGraph {
}
