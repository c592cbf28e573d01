package norterex;

import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Implements a HostnameVerifier and X509TrustManager for accepting non-SSL secured HTTPS connections.
 */
public class TrustAllCerts implements HostnameVerifier, X509TrustManager {
    private static final Logger2 log = LoggerFactory.getLogger("sc.transport.http");

    /**
     * The shared instance serves as both the hostname verifier and the trust manager.
     */
    private static final TrustAllCerts trustAll = new TrustAllCerts();

    /**
     * Installs a global HostnameVerifier and TrustManager using this class.
     */
    public static void installGlobally() {
        // Applies to HttpsURLConnection instances created afterwards anywhere in the JVM.
        HttpsURLConnection.setDefaultHostnameVerifier(trustAll);
        try {
            HttpsURLConnection.setDefaultSSLSocketFactory(createSocketFactory());
        }
        catch (GeneralSecurityException e) {
            // If the context cannot be built, this is only logged; the hostname verifier set above
            // stays installed.
            log.error(e.getMessage(), e);
        }
    }

    /**
     * Applies this class as HostnameVerifier and TrustManager to the given connection.
     * @param connection The connection.
     */
    public static void installOn(HttpsURLConnection connection) {
        connection.setHostnameVerifier(trustAll);
        try {
            // A new SSL context is built on every call.
            connection.setSSLSocketFactory(createSocketFactory());
        }
        catch (GeneralSecurityException e) {
            log.error(e.getMessage(), e);
        }
    }

    private TrustAllCerts()
    {
        // singleton private constructor
    }

    /**
     * Assumes the hostname is valid.
     */
    @Override
    public boolean verify(@SuppressWarnings("UnusedParameters") String hostname, @SuppressWarnings("UnusedParameters") SSLSession session) {
        // Every hostname is accepted, whatever the certificate names.
        return true;
    }

    /**
     * Returns empty array.
     */
    @Override
    public X509Certificate[] getAcceptedIssuers() {
        log.debug("getAcceptedIssuers");
        // No issuers are offered to peers.
        return new X509Certificate[0];
    }

    /**
     * Assume that the client is trusted.
     */
    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) {
        log.debug("checkClientTrusted " + Arrays.toString(chain) + " " + authType);
    }

    /**
     * Assume that the server is trusted.
     */
    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) {
        // Returning without an exception accepts any chain, including an empty or self-signed one;
        // it is only logged at debug level.
        log.debug("checkServerTrusted " + Arrays.toString(chain) + " " + authType);
    }

    @SuppressWarnings("TypeMayBeWeakened")
    private static SSLSocketFactory createSocketFactory() throws KeyManagementException, NoSuchAlgorithmException {
        final TrustManager[] trustManagers = new TrustManager[]{trustAll};

        final SSLContext sslContext = SSLContext.getInstance("SSL");
        // Only the trust managers are replaced; key managers come from the provider defaults.
        sslContext.init(null, trustManagers, new SecureRandom());
        return sslContext.getSocketFactory();
    }
}
