package norterex;

/**
 * Submodule open action.
 */
public class SubmoduleOpenAction {
}
