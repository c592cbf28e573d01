package norterex;

/**
 * Updates the log when the selection of hosting provider items changes.
 */
public class HostingSelectionListener {
}
