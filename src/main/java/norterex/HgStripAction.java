package norterex;

/**
 * Strips the selected Mercurial changesets and their descendants.
 */
public class HgStripAction {
}
