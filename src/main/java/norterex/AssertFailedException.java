package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Thrown when an internal consistency check fails, that is, on a bug rather than on bad input.
 */
public class AssertFailedException extends RuntimeException {

	public AssertFailedException(@NotNull String message) {
		super(message);
	}

	public AssertFailedException(@NotNull String message, @Nullable Throwable cause) {
		super(message, cause);
	}

	/**
	 * @param details a diagnostic dump, appended to the message on its own lines
	 */
	public AssertFailedException(@NotNull String message, @Nullable String details) {
		super(details != null ? message + "\n" + details : message);
	}
}
