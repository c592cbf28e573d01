package norterex;

/**
 * Thrown when cancelled fails.
 */
public class CancelledException extends ExecException {
}
