package norterex;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

/**
 * Gives the same user and password for every authentication request, whatever host asks for them.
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
		// A null password throws here, only at the moment authentication is asked for.
		return new PasswordAuthentication(this.username, this.password.toCharArray());
	}
	
}
