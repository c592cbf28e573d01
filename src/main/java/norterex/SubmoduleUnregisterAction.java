package norterex;

/**
 * Submodule unregister action.
 */
public class SubmoduleUnregisterAction {
}
