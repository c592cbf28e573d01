package norterex;

/**
 * GMDOC HgAddTagAction.
 */
public class HgAddTagAction {
}
