package norterex;

/**
 * Tree node.
 */
public interface TreeNode6 {
}
