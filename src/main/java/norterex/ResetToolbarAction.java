package norterex;

/**
 * Action that handles reset toolbar.
 */
public class ResetToolbarAction {
}
