package norterex;

/**
 * Node updater.
 */
public class NodeUpdater {
}
