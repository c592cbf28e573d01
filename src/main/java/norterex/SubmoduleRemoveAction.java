package norterex;

/**
 * Submodule remove action.
 */
public class SubmoduleRemoveAction {
}
