package norterex;

/**
 * Thrown when exec fails.
 */
public class ExecException extends Exception {
	public ExecException() {
	}

	public ExecException(String message) {
		super(message);
	}

	public ExecException(String message, Throwable cause) {
		super(message, cause);
	}
}
