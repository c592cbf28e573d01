/*
 * Destination for a command's output lines and its final result; NONE discards both.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

public interface OutputSink {
	OutputSink NONE = new NullOutputSink();

	OutputLineSink getHandler();

	@Nullable
	EdtResult runCommand(@Nullable String description, @Nullable NorteRexException exception);
}
