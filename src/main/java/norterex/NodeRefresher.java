package norterex;

/**
 * Node refresher.
 */
public class NodeRefresher {
}
