package norterex;

/**
 * Tree node.
 */
public interface TreeNode5 {
}
