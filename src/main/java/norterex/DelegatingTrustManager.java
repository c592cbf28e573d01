/*
 * Passes every X.509 trust check and issuer query unchanged to a wrapped trust manager; unlike the
 * key manager wrapper, it records nothing.
 */
package norterex;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

final class DelegatingTrustManager implements X509TrustManager {
	/**
	 * Cast to X509TrustManager on each call; configureSsl only builds this wrapper around
	 * X509TrustManager instances.
	 */
	final TrustManager delegate;

	DelegatingTrustManager(TrustManager delegate) {
		this.delegate = delegate;
	}

	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		((X509TrustManager)this.delegate).checkClientTrusted(chain, authType);
	}

	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		((X509TrustManager)this.delegate).checkServerTrusted(chain, authType);
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		return ((X509TrustManager)this.delegate).getAcceptedIssuers();
	}
}
