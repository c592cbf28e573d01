package norterex;

import org.jetbrains.annotations.Nullable;

final class NullOutputSink implements OutputSink {
	public OutputSink2 getHandler() {
		return OutputSink2.DEFAULT;
	}

	@Nullable
	public EdtResult runCommand(String description, NorteRexException exception) {
		return null;
	}
}
