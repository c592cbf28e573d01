package norterex;

/**
 * Tracked entry.
 */
public class TrackedEntry {
}
