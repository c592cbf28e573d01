package norterex;

/**
 * Tree cache.
 */
public interface TreeCache {
}
