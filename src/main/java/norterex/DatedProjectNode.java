package norterex;

/**
 * A dated project node.
 */
public interface DatedProjectNode {
}
