package norterex;

/**
 * An add branch menu action, as used by ActionRegistrar.
 */
public class AddBranchMenuAction {
}
