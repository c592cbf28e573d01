package norterex;

/**
 * Action that handles reset menu.
 */
public class ResetMenuAction {
}
