package norterex;

/**
 * Notified of cache changes.
 */
public interface CacheListener {
}
