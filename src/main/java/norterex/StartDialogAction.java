package norterex;

/**
 * Start dialog action.
 */
public class StartDialogAction {
}
