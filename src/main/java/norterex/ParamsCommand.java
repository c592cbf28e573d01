/*
 * Base for socket commands that take a fixed number of argument lines. execute reads exactly
 * lineCount lines from the connection input, unescapes each, turns empty ones into null and passes
 * the list to handleLines. It then replies with the single line "ok". If the input ends early, it
 * logs the error, skips handleLines and returns an empty list, which CommandConnection sends as a
 * count of 0.
 */
package norterex;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class ParamsCommand implements SocketCommand {
	@org.jetbrains.annotations.NotNull
	public final List execute (final SocketChannel channel, InputStream input) {
		List lines = new ArrayList();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(input));
			for (int i = 0; i < lineCount; i++) {
				String line = reader.readLine();

				if (LOG.isTraceEnabled()) {
					LOG.trace("In: " + line);
				}

				// With lineCount 2 and only one line sent before end of stream, i is 1 here, and
				// the message reads "Expected 2 lines but got only 1".
				if (line == null) {
					throw new IOException("Expected " + lineCount + " lines but got only " + i);
				}

				lines.add(TextUtils.emptyToNull(StringEscaper.unescape(line)));
			}

			handleLines(lines);

			return Collections.singletonList("ok");
		} catch (IOException e) {
			LOG.info("Unexpected end of socket input during params reading.", e);
		}

		List result = Collections.emptyList();
		if (result == null) {
			throw new IllegalStateException(String.format("@NotNull method must not return null"));
		}
		return result;
	}

	/**
	 * Interprets input line parameters. The parameter list is never {@code null}
	 * but {@code null} may be contained in the list.
	 */
	protected abstract void handleLines (final @org.jetbrains.annotations.NotNull List params);


	protected ParamsCommand (int lineCount) {
		this.lineCount = lineCount;
	}

	// ---

	private final int lineCount;
}
