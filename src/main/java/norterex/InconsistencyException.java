package norterex;

/**
 * GMDOC InconsistencyException.
 */
public class InconsistencyException extends RuntimeException {
}
