package norterex;

/**
 * Node tree.
 */
public class NodeTree {
}
