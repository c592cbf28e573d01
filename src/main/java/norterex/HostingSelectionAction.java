package norterex;

/**
 * Runs the hosting provider command that fits the commits selected in the log.
 */
public class HostingSelectionAction {
}
