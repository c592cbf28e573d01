package norterex;

/**
 * Toolbar updater.
 */
public class ToolbarUpdater {
}
