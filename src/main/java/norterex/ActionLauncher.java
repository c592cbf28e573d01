package norterex;

/**
 * Runs the update manager's actions from outside a window, e.g. the tray menu.
 */
public final class ActionLauncher {
}
