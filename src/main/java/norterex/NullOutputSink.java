/*
 * Backs OutputSink.NONE: lines go to OutputLineSink.DEFAULT and runCommand returns null, so no
 * group or result is produced.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

final class NullOutputSink implements OutputSink {
	public OutputLineSink getHandler() {
		return OutputLineSink.DEFAULT;
	}

	@Nullable
	public EdtResult runCommand(String description, NorteRexException exception) {
		return null;
	}
}
