package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Writes the logging context of the process ({@link LoggerFactory#getContext()}) into a log line.
 */
final class LogContextFormat {

	private LogContextFormat() {
	}

	/**
	 * Appends the context, if there is one, optionally after a space.
	 */
	static void append(@Nullable String context, boolean leadingSpace, @NotNull StringBuilder line) {
		if (context == null || context.isEmpty()) {
			return;
		}
		if (leadingSpace) {
			line.append(' ');
		}
		line.append(context);
	}
}
