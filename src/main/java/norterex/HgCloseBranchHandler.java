package norterex;

/**
 * GMDOC HgCloseBranchHandler.
 */
public class HgCloseBranchHandler {
}
