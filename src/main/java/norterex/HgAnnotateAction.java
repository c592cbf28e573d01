package norterex;

/**
 * GMDOC HgAnnotateAction.
 */
public class HgAnnotateAction {
}
