package norterex;

/**
 * Closes the branch of the selected Mercurial changeset.
 */
public class HgCloseBranchAction {
}
