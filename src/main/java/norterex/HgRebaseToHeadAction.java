package norterex;

/**
 * GMDOC HgRebaseToHeadAction.
 */
public class HgRebaseToHeadAction {
}
