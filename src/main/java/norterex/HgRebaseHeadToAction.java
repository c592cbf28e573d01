package norterex;

/**
 * Rebases the current Mercurial head onto the selected changeset.
 */
public class HgRebaseHeadToAction {
}
