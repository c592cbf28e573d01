package norterex;

/**
 * Thrown when a field holds a value that cannot be parsed, e.g. a count that is no number.
 */
public class InvalidValueException extends Exception {

	public InvalidValueException() {
		super();
	}
}
