package norterex;

/**
 * GMDOC KeyedNode.
 */
public interface KeyedNode {
}
