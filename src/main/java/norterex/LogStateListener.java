package norterex;

/**
 * Updates the log window when its log state changes.
 */
public class LogStateListener {
}
