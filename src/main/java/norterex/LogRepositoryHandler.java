package norterex;

/**
 * Handles the repositories that are opened or closed in the log window.
 */
public class LogRepositoryHandler {
}
