package norterex;

/**
 * GMDOC HgRebaseHeadToAction.
 */
public class HgRebaseHeadToAction {
}
