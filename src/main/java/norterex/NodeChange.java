package norterex;

/**
 * Node change.
 */
public class NodeChange {
}
