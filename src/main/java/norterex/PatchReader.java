package norterex;

import java.io.IOException;
import java.io.LineNumberReader;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reads a patch line by line, counting the lines from 0, and can put one line back.
 */
public final class PatchReader {
	@NotNull
	private final LineNumberReader reader;
	@Nullable
	private String pushedBack;
	private int nextIndex;

	public PatchReader(@NotNull LineNumberReader reader) {
		this.reader = reader;
	}

	/**
	 * The next line, or null at the end of the patch.
	 */
	@Nullable
	public String readLine() throws IOException {
		final String line;
		if (pushedBack != null) {
			line = pushedBack;
			pushedBack = null;
		}
		else {
			line = reader.readLine();
		}
		if (line != null) {
			nextIndex++;
		}
		return line;
	}

	/**
	 * Gives the line last read back, so the next readLine returns it again.
	 */
	public void unread(@NotNull String line) {
		pushedBack = line;
		nextIndex--;
	}

	/**
	 * The index of the line last read.
	 */
	public int getLineIndex() {
		return nextIndex - 1;
	}
}
