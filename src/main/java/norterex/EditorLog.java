package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Receives the calls that a {@link LoggingBranchEditor} records, one formatted line per call.
 */
public interface EditorLog {
	void write(@NotNull String line);
}
