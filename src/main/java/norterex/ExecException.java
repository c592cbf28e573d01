package norterex;

/**
 * Thrown when exec fails.
 */
public class ExecException extends Exception {
}
