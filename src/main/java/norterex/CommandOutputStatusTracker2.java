package norterex;

/**
 * A command output status tracker.
 */
public class CommandOutputStatusTracker2 {
}
