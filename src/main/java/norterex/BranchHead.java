package norterex;

/**
 * A branch head, as used by BranchList, BranchRefItem, RefGroupProvider and others.
 */
public class BranchHead {
}
