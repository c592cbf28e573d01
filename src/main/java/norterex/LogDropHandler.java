package norterex;

/**
 * Handles what is dropped onto the log window, e.g. repositories.
 */
public class LogDropHandler {
}
