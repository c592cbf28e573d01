package norterex;

/**
 * A node of the output view's tree below an output entry.
 */
public abstract class GridNode extends TreeNode {
}
