package norterex;

/**
 * Action that handles resolve.
 */
public class ResolveAction {
}
