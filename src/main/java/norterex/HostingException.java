package norterex;

/**
 * Thrown when a hosting provider refuses a request or answers with an error.
 */
public class HostingException extends Exception {

	public HostingException(String message) {
		super(message);
	}
}
