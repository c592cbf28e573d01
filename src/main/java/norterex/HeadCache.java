package norterex;

/**
 * Caches the HEAD commits of the open repositories.
 */
public class HeadCache {
}
