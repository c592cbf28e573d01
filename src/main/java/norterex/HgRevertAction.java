package norterex;

/**
 * GMDOC HgRevertAction.
 */
public class HgRevertAction {
}
