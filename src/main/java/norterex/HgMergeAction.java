package norterex;

/**
 * GMDOC HgMergeAction.
 */
public class HgMergeAction {
}
