package norterex;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

/**
 * Gives the configured proxy user and password to proxy authentication requests, and nothing to
 * any other request.
 */
final class ProxyAuthenticator extends Authenticator {
	
	final String username;
	final String password;
	
	ProxyAuthenticator(final String username, final String password) {
		this.username = username;
		this.password = password;
	}
	
	@Override
	protected PasswordAuthentication getPasswordAuthentication() {
		if (getRequestorType() != RequestorType.PROXY) {
			return null;
		}
		// A null password throws here, only at the moment authentication is asked for.
		return new PasswordAuthentication(this.username, this.password.toCharArray());
	}
	
}
