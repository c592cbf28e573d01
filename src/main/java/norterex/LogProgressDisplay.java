package norterex;

/**
 * Shows the progress of the work of the log window.
 */
public class LogProgressDisplay {
}
