package norterex;

/**
 * A branch ref node, as used by LogTreeModel.
 */
public class BranchRefNode {
}
