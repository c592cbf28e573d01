package norterex;

/**
 * Grafts the selected Mercurial changesets onto the current head.
 */
public class HgCherryPickAction {
}
