package norterex;

/**
 * A connection to a hosting provider's service.
 */
public class HostingConnector {
}
