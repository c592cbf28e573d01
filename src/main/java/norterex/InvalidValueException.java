package norterex;

/**
 * GMDOC InvalidValueException.
 */
public class InvalidValueException extends Exception {
}
