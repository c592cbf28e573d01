package norterex;

/**
 * GMDOC HostingSelectionListener.
 */
public class HostingSelectionListener {
}
