package norterex;

/**
 * GMDOC MergeMenuAction.
 */
public class MergeMenuAction {
}
