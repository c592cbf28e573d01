package norterex;

/**
 * A group of refs in the ref tree.
 */
public class GroupNode {
}
