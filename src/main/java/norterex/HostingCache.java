package norterex;

/**
 * GMDOC HostingCache.
 */
public class HostingCache {
}
