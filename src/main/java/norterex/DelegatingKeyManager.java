/*
 * Wraps a key manager so that every X.509 key lookup made during a TLS handshake is passed on
 * unchanged, but first sets a flag on a CancelCallback. After a failed request, handleIoError in
 * JsonRestClient reads that flag to tell whether the handshake reached key selection.
 */
package norterex;

import java.net.Socket;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import javax.net.ssl.KeyManager;
import javax.net.ssl.X509KeyManager;

final class DelegatingKeyManager implements X509KeyManager {
	/**
	 * Must really be an X509KeyManager, because each method casts it on every call; configureSsl
	 * only wraps X509KeyManager instances.
	 */
	final KeyManager delegate;
	final CancelCallback callback;

	DelegatingKeyManager(KeyManager delegate, CancelCallback callback) {
		this.delegate = delegate;
		this.callback = callback;
	}

	@Override
	public String[] getClientAliases(String keyType, Principal[] issuers) {
		this.markUsed();
		return ((X509KeyManager)this.delegate).getClientAliases(keyType, issuers);
	}

	@Override
	public String chooseClientAlias(String[] keyType, Principal[] issuers, Socket socket) {
		this.markUsed();
		return ((X509KeyManager)this.delegate).chooseClientAlias(keyType, issuers, socket);
	}

	@Override
	public String[] getServerAliases(String keyType, Principal[] issuers) {
		this.markUsed();
		return ((X509KeyManager)this.delegate).getServerAliases(keyType, issuers);
	}

	@Override
	public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket) {
		this.markUsed();
		return ((X509KeyManager)this.delegate).chooseServerAlias(keyType, issuers, socket);
	}

	@Override
	public X509Certificate[] getCertificateChain(String alias) {
		this.markUsed();
		return ((X509KeyManager)this.delegate).getCertificateChain(alias);
	}

	@Override
	public PrivateKey getPrivateKey(String alias) {
		this.markUsed();
		return ((X509KeyManager)this.delegate).getPrivateKey(alias);
	}

	/**
	 * Runs before delegating, so the flag stays set even if the delegate then throws.
	 */
	private void markUsed() {
		this.callback.set(true);
	}
}
