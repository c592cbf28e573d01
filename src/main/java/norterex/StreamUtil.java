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
	 * @return the response body: the input stream of a successful response, the error stream of
	 * a failed one, so the server's error message can be read too
	 * @throws IOException when the connection fails, or a failed response has no body
	 */
	@NotNull
	public static InputStream getInputStream(@NotNull HttpURLConnection connection) throws IOException {
		try {
			return connection.getInputStream();
		} catch (IOException e) {
			final InputStream error = connection.getErrorStream();
			if (error == null) {
				throw e;
			}
			return error;
		}
	}
}
