/*
 * Decides whether an SSL server certificate chain is trusted by handing the whole chain, with a
 * label naming the server, to the session handler, while client certificates pass unchecked. A
 * refusal surfaces as a CertificateException, which makes the SSL handshake fail.
 */
package norterex;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

import org.tmatesoft.svn.core.internal.util.SVNSSLUtil.CertificateNotTrustedException;

class CertificateTrustManager implements X509TrustManager {
    private final SvnUrl serverKey;
    private final RemoteSessionHandler authUi;

    public CertificateTrustManager(SvnUrl serverKey, RemoteSessionHandler authUi) {
        this.serverKey = serverKey;
        this.authUi = authUi;
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return null;
    }

    /**
     * TextSource certificates are not checked.
     */
    @Override
    public void checkClientTrusted(X509Certificate[] certificates, String authType) {
    }

    @Override
    public void checkServerTrusted(X509Certificate[] certificates, String authType) throws CertificateException {
        // An empty chain is refused at once, without asking the handler.
        if (certificates.length == 0) {
            throw new CertificateNotTrustedException("Can't trust empty certificate list.", null);
        } else {
            // The label puts protocol, "://", host, ':' and port inside angle brackets, all taken
            // from the wrapped URL this manager was created for.
            String label = '<' + this.serverKey.getProtocol() + "://" + this.serverKey.getHost() + ':' + this.serverKey.getPort() + '>';

            if (!this.authUi.acceptServerCertificate(this.serverKey, label, certificates, authType)) {
                throw new CertificateNotTrustedException("Server is not trusted", null);
            }
        }
    }
}
