package norterex;

/**
 * Receives the paths that a file had in the history of a commit.
 */
public class LogPathHandler {
}
