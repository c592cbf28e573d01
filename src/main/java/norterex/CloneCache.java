package norterex;

/**
 * A clone cache.
 */
public class CloneCache {
}
