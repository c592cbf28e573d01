package norterex;

/**
 * Tree monitor.
 */
public interface TreeMonitor {
}
