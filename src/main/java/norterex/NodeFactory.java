package norterex;

/**
 * Creates nodes.
 */
public class NodeFactory {
}
