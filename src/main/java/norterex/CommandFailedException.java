package norterex;

/**
 * Thrown when command failed fails.
 */
public class CommandFailedException extends Exception {
}
