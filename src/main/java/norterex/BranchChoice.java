package norterex;

/**
 * A branch choice, as used by PushBranchDialog and PushDialog.
 */
public class BranchChoice {
}
