package norterex;

/**
 * The toolbar command that merges the selected branch.
 */
public class MergeToolbarAction {
}
