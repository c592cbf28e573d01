/*
 * Splits a character stream into lines ended by CR, LF or CRLF and passes each line's content to a
 * callback named after its terminator. By default every callback ends in onLine. The shared buffer
 * is cleared after each callback, so a callback must copy whatever it keeps.
 */
package norterex;

import java.io.IOException;
import java.io.Reader;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class LineReader3 {

	private final StringBuilder	lineBuffer	= new StringBuilder(512);

	protected LineReader3() {
	}

	public final void readLines(@NotNull final Reader in) throws IOException {
		if (in == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		}
		try {
			// A CR's meaning depends on the next character: LF makes it CRLF, and anything else
			// ends a CR line.
			boolean cr = false;
			for (int read = in.read(); read >= 0; read = in.read()) {
				final char ch = (char)read;
				if (ch == '\n') {
					if (cr) {
						onCrLfLine(lineBuffer);
						cr = false;
					}
					else {
						onLfLine(lineBuffer);
					}
					lineBuffer.setLength(0);
				}
				else if (ch == '\r') {
					if (cr) {
						onCrLine(lineBuffer);
						lineBuffer.setLength(0);
					}
					cr = true;
				}
				else {
					if (cr) {
						onCrLine(lineBuffer);
						lineBuffer.setLength(0);
						cr = false;
					}
					lineBuffer.append(ch);
				}
			}
			// Input "x\r\ry" gives CR lines "x" and "", then last line "y"; a trailing CR ends one
			// more CR line.
			if (cr) {
				onCrLine(lineBuffer);
				lineBuffer.setLength(0);
			}
			onLastLine(lineBuffer);
		}
  	finally {
  		// Runs even if a callback or read throws.
  		FileUtils2.closeQuietly(in);
		}
	}

	protected void onCrLine(final StringBuilder buffer) {
		onLine(buffer, "\r");
	}

	protected void onLfLine(final StringBuilder buffer) {
		onLine(buffer, "\n");
	}

	protected void onCrLfLine(final StringBuilder buffer) {
		onLine(buffer, "\r\n");
	}

	protected void onLastLine(final StringBuilder buffer) {
		onLine(buffer, null);
	}

	protected void onLine(final StringBuilder buffer, @Nullable final String terminator) {
	}

}
