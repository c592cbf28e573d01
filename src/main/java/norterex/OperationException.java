package norterex;

/**
 * Thrown when operation fails.
 */
public class OperationException extends Exception {
}
