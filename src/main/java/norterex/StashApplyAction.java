package norterex;

/**
 * Stash apply action.
 */
public class StashApplyAction {
}
