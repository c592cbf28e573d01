package norterex;

/**
 * A cache refresher.
 */
public interface CacheRefresher {
}
