package norterex;

/**
 * The menu command that merges the selected branch.
 */
public class MergeMenuAction {
}
