package norterex;

/**
 * Stash rename action.
 */
public class StashRenameAction {
}
