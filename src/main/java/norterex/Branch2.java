package norterex;

/**
 * A branch, as used by AbstractRebaseCommand, BranchCheckOutAction, BranchLabelRenderer and others.
 */
public class Branch2 {
}
