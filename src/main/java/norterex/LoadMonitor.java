package norterex;

/**
 * GMDOC LoadMonitor.
 */
public class LoadMonitor {
}
