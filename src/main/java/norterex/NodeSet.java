package norterex;

/**
 * Node set.
 */
public class NodeSet {
}
