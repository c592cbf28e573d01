package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

import org.jetbrains.annotations.NotNull;

/**
 * Stream helpers for HTTP connections.
 */
public final class StreamUtil {

	private StreamUtil() {
	}

	/**
	 * @return the body of a successful response
	 * @throws IOException when the connection fails or the response is a failed one, whose error
	 * stream the caller reads
	 */
	@NotNull
	public static InputStream getInputStream(@NotNull HttpURLConnection connection) throws IOException {
		return connection.getInputStream();
	}
}
