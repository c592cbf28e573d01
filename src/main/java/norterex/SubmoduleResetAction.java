package norterex;

/**
 * Submodule reset action.
 */
public class SubmoduleResetAction {
}
