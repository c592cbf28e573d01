package norterex;

/**
 * Follows the loading of a model.
 */
public class LoadMonitor {
}
