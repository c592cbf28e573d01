package norterex;

/**
 * Window close action.
 */
public class WindowCloseAction {
}
