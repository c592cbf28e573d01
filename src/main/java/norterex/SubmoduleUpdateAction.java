package norterex;

/**
 * Submodule update action.
 */
public class SubmoduleUpdateAction {
}
