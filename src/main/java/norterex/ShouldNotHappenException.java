package norterex;

/**
 * Signals a failure of the should not happen kind.
 */
public class ShouldNotHappenException extends RuntimeException {
}
