package norterex;

/**
 * GMDOC HgCherryPickAction.
 */
public class HgCherryPickAction {
}
