package norterex;

/**
 * Watch listener.
 */
public interface WatchListener {
}
