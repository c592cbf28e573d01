package norterex;

/**
 * GMDOC HgCloseBranchAction.
 */
public class HgCloseBranchAction {
}
