package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Thrown where the program reaches a state it does not expect, such as an unknown enum value in
 * a switch, or where a checked exception that cannot occur has to be passed on.
 */
public class AppException extends RuntimeException {

	public AppException() {
		super("Unexpected state");
	}

	public AppException(@NotNull String message) {
		super(message);
	}

	public AppException(@NotNull Throwable cause) {
		super(cause);
	}
}
