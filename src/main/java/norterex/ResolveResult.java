package norterex;

/**
 * Resolve result.
 */
public class ResolveResult {
}
