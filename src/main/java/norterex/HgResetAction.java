package norterex;

/**
 * Resets the Mercurial working copy to the selected changeset.
 */
public class HgResetAction {
}
