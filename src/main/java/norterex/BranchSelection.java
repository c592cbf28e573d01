package norterex;

/**
 * A branch selection, as used by ChangeCommitCommand, CheckoutAction, DeleteBranchAction and others.
 */
public class BranchSelection {
}
