/*
 * Thrown by readResponse so that sendWithRetry opens a new connection and tries again.
 */
package norterex;

import java.io.IOException;

@SuppressWarnings("serial")
class RetryException extends IOException {
	public RetryException() {
		super("retry");
	}
}
