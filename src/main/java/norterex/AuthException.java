package norterex;

/**
 * Thrown when a hosting service rejects the stored credentials, so the user has to log in again.
 */
public class AuthException extends Exception {

	public AuthException() {
		super("Authentication failed");
	}
}
