package norterex;

/**
 * Sets up logging of the application.
 */
public final class LogSetup {
}
