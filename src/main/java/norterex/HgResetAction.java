package norterex;

/**
 * GMDOC HgResetAction.
 */
public class HgResetAction {
}
