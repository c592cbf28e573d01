package norterex;

/**
 * The view options of the log window.
 */
public class LogViewOptions {
}
