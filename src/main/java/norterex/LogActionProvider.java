package norterex;

/**
 * Provides the actions of the log window.
 */
public class LogActionProvider {
}
