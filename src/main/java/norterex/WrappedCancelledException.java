package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Carries a checked cancellation through code that may only throw unchecked exceptions (a
 * stream factory, a log callback), so that the caller further up can turn it back into its own
 * cancellation.
 */
public class WrappedCancelledException extends RuntimeException {
	public WrappedCancelledException(@NotNull Exception cancellation) {
		super(cancellation.getMessage(), cancellation);
	}
}
