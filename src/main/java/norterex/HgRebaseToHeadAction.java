package norterex;

/**
 * Rebases the selected Mercurial changesets onto the current head.
 */
public class HgRebaseToHeadAction {
}
