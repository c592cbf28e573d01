package norterex;

/**
 * Node selector.
 */
public interface NodeSelector {
}
