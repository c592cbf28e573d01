package norterex;

/**
 * Node id.
 */
public class NodeId {
}
