package norterex;

/**
 * Updates the Mercurial working copy to the selected changeset.
 */
public class HgCheckoutAction {
}
