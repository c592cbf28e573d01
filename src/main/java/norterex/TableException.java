package norterex;

/**
 * Signals a failure of the table kind.
 */
public class TableException extends Exception {
}
