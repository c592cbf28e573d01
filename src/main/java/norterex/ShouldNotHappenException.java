package norterex;

/**
 * Thrown where the code reaches a state its logic rules out.
 */
public class ShouldNotHappenException extends RuntimeException {

	public ShouldNotHappenException() {
		super("This should not happen");
	}
}
