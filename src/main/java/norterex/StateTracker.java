package norterex;

/**
 * State tracker.
 */
public interface StateTracker {
}
