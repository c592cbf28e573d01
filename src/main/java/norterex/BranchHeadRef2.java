package norterex;

/**
 * A branch head ref, as used by LogTreeModel.
 */
public class BranchHeadRef2 {
}
