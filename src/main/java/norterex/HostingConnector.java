package norterex;

/**
 * GMDOC HostingConnector.
 */
public class HostingConnector {
}
