package norterex;

/**
 * GMDOC HostingSelectionAction.
 */
public class HostingSelectionAction {
}
