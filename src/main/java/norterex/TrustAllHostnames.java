/*
 * Verifies hostnames by asking BitbucketSslConfig for a verifier for each hostname and returning
 * that verifier's answer; BitbucketSslConfig returns the JVM default verifier.
 */
package norterex;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

class TrustAllHostnames implements HostnameVerifier {
    final BitbucketSslConfig config;

    TrustAllHostnames(BitbucketSslConfig config) {
        this.config = config;
    }

    @Override
    public boolean verify(String hostname, SSLSession ssl) {
        return config.getHostnameVerifier(hostname).verify(hostname, ssl);
    }
}
