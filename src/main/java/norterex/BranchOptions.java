package norterex;

/**
 * A branch options, as used by AbstractStartDialog, AddTagOperation, CherryPickCallback2 and others.
 */
public class BranchOptions {
}
