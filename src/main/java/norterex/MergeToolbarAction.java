package norterex;

/**
 * GMDOC MergeToolbarAction.
 */
public class MergeToolbarAction {
}
