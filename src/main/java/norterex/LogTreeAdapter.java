package norterex;

/**
 * Adapts the log window to the repository tree.
 */
public class LogTreeAdapter {
}
