package norterex;

/**
 * GMDOC HeadCache.
 */
public class HeadCache {
}
