package norterex;

/**
 * Signals a failure of the selection kind.
 */
public class SelectionException extends Exception {
}
