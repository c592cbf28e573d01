package norterex;

import java.io.IOException;

/**
 * Thrown when an HTTP request is answered with an error status, e.g. 401 or 404.
 */
public class HttpStatusException extends IOException {

	private final int responseCode;

	public HttpStatusException(int responseCode, String message) {
		super("HTTP " + responseCode + ": " + message);
		this.responseCode = responseCode;
	}

	/**
	 * The HTTP status code of the response.
	 */
	public int getResponseCode() {
		return responseCode;
	}
}
