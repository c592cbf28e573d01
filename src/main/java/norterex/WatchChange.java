package norterex;

/**
 * Watch change.
 */
public class WatchChange {
}
