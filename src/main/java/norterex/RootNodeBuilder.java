package norterex;

/**
 * Builds root nodes.
 */
public class RootNodeBuilder {
}
