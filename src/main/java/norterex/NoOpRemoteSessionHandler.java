/*
 * RemoteSessionHandler that supplies nothing and keeps nothing, and serves as
 * RemoteSessionHandler.DEFAULT. Every get method other than getRetryCount returns null,
 * getRetryCount returns zero, every set method discards its arguments, and acceptServerCertificate
 * refuses. With this handler, lookups for a username, password, realm, credentials, private key,
 * client certificate, stored value or tunnel provider always come back null.
 */
package norterex;

import java.security.cert.X509Certificate;

import org.tmatesoft.svn.core.io.ISVNTunnelProvider;

final class NoOpRemoteSessionHandler implements RemoteSessionHandler {
	@Override
	public String getUsername(SvnUrl url) {
		return null;
	}

	@Override
	public int getRetryCount(SvnUrl url) {
		return 0;
	}

	@Override
	public String getRealm(SvnUrl url) {
		return null;
	}

	@Override
	public String getPassword(SvnUrl url) {
		return null;
	}

	@Override
	public void setUsername(SvnUrl url, String username) {
	}

	@Override
	public NamedBase getCredentials(SvnUrl url, String realm, boolean requested) {
		return null;
	}

	@Override
	public void setCredentials(SvnUrl url, String realm, NamedBase info, String info2) {
	}

	@Override
	public PasswordCredentials getPrivateKey(SvnUrl url, String realm, boolean kind) {
		return null;
	}

	@Override
	public void setPrivateKey(SvnUrl url, String realm, PasswordCredentials info, String info2) {
	}

	@Override
	public boolean acceptServerCertificate(SvnUrl url, String realm, X509Certificate[] certificates, String kind) {
		// Refuses every certificate chain whatever the url, realm or kind.
		return false;
	}

	@Override
	public FileNamePair getClientCertificate(SvnUrl url, String realm, boolean c) {
		return null;
	}

	@Override
	public void setClientCertificate(SvnUrl url, String realm, FileNamePair info, String info2) {
	}

	@Override
	public void setRedirect(SvnUrl url, String realm, SvnUrl newUrl) {
	}

	@Override
	public ValueHolder3 getStoredValue(SvnUrl url, boolean last) {
		return null;
	}

	@Override
	public void setStoredValue(SvnUrl url, ValueHolder3 value, String key) {
	}

	@Override
	public ISVNTunnelProvider getTunnelProvider() {
		return null;
	}
}
