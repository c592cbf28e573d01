package norterex;

/**
 * Backs out the selected Mercurial changeset.
 */
public class HgRevertAction {
}
