package norterex;

/**
 * Thrown when two parts of the program disagree about the state of a file or repository.
 */
public class InconsistencyException extends RuntimeException {

	public InconsistencyException(String message) {
		super(message);
	}
}
