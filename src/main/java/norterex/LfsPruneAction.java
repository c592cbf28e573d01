package norterex;

/**
 * GMDOC LfsPruneAction.
 */
public class LfsPruneAction {
}
