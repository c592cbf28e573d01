package norterex;

/**
 * Provides nodes.
 */
public class NodeProvider {
}
