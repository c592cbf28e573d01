package norterex;

/**
 * A branch head node, as used by LogTreeModel.
 */
public class BranchHeadNode {
}
