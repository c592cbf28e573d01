package norterex;

/**
 * Identifies a ref-like node of the log (a branch, bookmark, remote, ref category or commit), so
 * that nodes can be looked up, kept in sets and revealed again after a refresh.
 */
public interface NodeKey {
    /**
     * The name shown for the node.
     */
    String getName();

    /**
     * A unique, kind-prefixed identifier of the node, such as "ref://refs/heads/main".
     */
    String getUri();
}
