package norterex;

/**
 * Submodule sync action.
 */
public class SubmoduleSyncAction {
}
