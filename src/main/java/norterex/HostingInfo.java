package norterex;

/**
 * GMDOC HostingInfo.
 */
public class HostingInfo {
}
