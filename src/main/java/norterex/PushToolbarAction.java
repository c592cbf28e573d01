package norterex;

/**
 * Action that handles push toolbar.
 */
public class PushToolbarAction {
}
