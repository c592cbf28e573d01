package norterex;

/**
 * Stash drop action.
 */
public class StashDropAction {
}
