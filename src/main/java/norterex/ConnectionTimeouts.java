/*
 * Holds a fixed pair of connect and read timeouts in milliseconds; applyTimeouts copies both onto
 * a URLConnection that has not yet connected.
 */
package norterex;

import java.net.URLConnection;

public final class ConnectionTimeouts {
	
	private final int connectTimeout;
	private final int readTimeout;
	
	public ConnectionTimeouts(final int connectTimeout, final int readTimeout) {
		this.connectTimeout = connectTimeout;
		this.readTimeout = readTimeout;
	}
	
	/**
	 * A negative value makes the URLConnection setters throw IllegalArgumentException, and zero
	 * means no timeout.
	 */
	final void applyTimeouts(final URLConnection connection) {
		connection.setConnectTimeout(this.connectTimeout);
		connection.setReadTimeout(this.readTimeout);
	}
	
}
