package norterex;

/**
 * Handles the close-branch command in a Mercurial log.
 */
public class HgCloseBranchHandler {
}
