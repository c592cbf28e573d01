package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Failure of an operation that is reported to the user: a message, optional details that tell
 * what to do about it, or the cause.
 */
public class ApplicationException extends Exception {

	@Nullable
	private final String details;

	public ApplicationException(String message) {
		this(message, (String) null);
	}

	public ApplicationException(String message, @Nullable String details) {
		super(message);
		this.details = details;
	}

	public ApplicationException(Throwable cause) {
		super(cause.getMessage(), cause);
		this.details = null;
	}

	@Nullable
	public String getDetails() {
		return details;
	}
}
