package norterex;

/**
 * Unreadable problem.
 */
public class UnreadableProblem {
}
