package norterex;

/**
 * Action that handles restore layout.
 */
public class RestoreLayoutAction {
}
