/*
 * Per-URL lookups and stores used to set up SVN sessions through SVNKit, covering identity,
 * credentials and keys, certificates, redirects and one stored value, plus a tunnel provider.
 */
package norterex;

import java.security.cert.X509Certificate;

import org.tmatesoft.svn.core.io.ISVNTunnelProvider;

public interface RemoteSessionHandler {
	/**
	 * DEFAULT answers each lookup with null, zero or false and drops each store, so it never
	 * supplies credentials or accepts a server certificate.
	 */
	RemoteSessionHandler DEFAULT = new NoOpRemoteSessionHandler();

	String getUsername(SvnUrl url);

	int getRetryCount(SvnUrl url);

	String getRealm(SvnUrl url);

	String getPassword(SvnUrl url);

	void setUsername(SvnUrl url, String username);

	NamedBase getCredentials(SvnUrl url, String kind, boolean authRequested);

	void setCredentials(SvnUrl url, String realm, NamedBase basic, String kind);

	PasswordCredentials getPrivateKey(SvnUrl url, String realm, boolean authRequested);

	void setPrivateKey(SvnUrl url, String realm, PasswordCredentials privateKey, String kind);

	/**
	 * chain holds the server's X509 certificates; returning false refuses them.
	 */
	boolean acceptServerCertificate(SvnUrl url, String realm, X509Certificate[] chain, String kind);

	FileNamePair getClientCertificate(SvnUrl url, String realm, boolean c);

	void setClientCertificate(SvnUrl url, String realm, FileNamePair info, String kind);

	void setRedirect(SvnUrl url, String realm, SvnUrl newUrl);

	ValueHolder3 getStoredValue(SvnUrl url, boolean last);

	void setStoredValue(SvnUrl url, ValueHolder3 value, String key);

	ISVNTunnelProvider getTunnelProvider();
}
