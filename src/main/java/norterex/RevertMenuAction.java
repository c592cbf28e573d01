package norterex;

/**
 * Action that handles revert menu.
 */
public class RevertMenuAction {
}
