package norterex;

/**
 * Asks how to merge a branch: fast-forward, merge commit or squash.
 */
public class MergeBranchDialog {
}
