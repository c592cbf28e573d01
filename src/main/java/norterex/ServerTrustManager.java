/*
 * Decides whether to trust a bug tracker server's TLS certificate by passing the server id and the
 * leaf certificate to BugtrackerAuthentication.verifyCertificate. A false result becomes a
 * CertificateException, and a JsonCancelledException also becomes one after the cancel callback is
 * set, so callers can tell a cancellation from a plain rejection. Client certificates are not
 * checked and no accepted issuers are advertised.
 */
package norterex;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

import org.jetbrains.annotations.NotNull;

public final class ServerTrustManager implements X509TrustManager {
    private final BugtrackerAuthentication context;
    private final CancelCallback cancelHandler;

    public ServerTrustManager(@NotNull BugtrackerAuthentication context,
                              CancelCallback cancelHandler) {
        this.context = context;
        this.cancelHandler = cancelHandler;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] x509Certificates, String s) {
        // no client checks
    }

    @Override
    public void checkServerTrusted(X509Certificate[] certificates, String authType) throws CertificateException {
        // An empty chain is rejected before the first element is read.
        if (certificates.length == 0)
            throw new CertificateException("Can't trust empty certificate list.");

        // Only the leaf certificate is checked; the rest of the chain is ignored.
        X509Certificate certificate = certificates[0];

        try {
            if (!context.verifyCertificate(context.getServerId(), certificate))
                throw new CertificateException("Server not trusted.");
        }
        catch (JsonCancelledException e) {
            // The cancel flag is set before throwing, since the CertificateException alone does
            // not show that the user cancelled.
            cancelHandler.set(true);
            throw new CertificateException("Server trust cancelled.");
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return new X509Certificate[0];
    }
}
