package norterex;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.jetbrains.annotations.NotNull;

/**
 * Helpers for reading streams.
 */
public final class StreamUtils {

	private StreamUtils() {
	}

	/**
	 * Returns a line reader over the stream, decoding it as UTF-8.
	 */
	@NotNull
	public static BufferedReader createReader(@NotNull InputStream stream) {
		return new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8));
	}
}
