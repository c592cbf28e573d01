package norterex;

/**
 * Action that handles push menu.
 */
public class PushMenuAction {
}
