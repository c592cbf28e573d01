/*
 * Supplies the SSL policy for API connections. Trust comes from a new FingerprintTrustManager
 * built from a fixed fingerprint string, the URL, the fingerprint store and the dialog parent.
 * Hostnames are checked by the JVM's default verifier, and no client key manager is supplied.
 * isAllowed returns false for every non-null first argument, and each @NotNull parameter is
 * checked with an IllegalArgumentException on null.
 */
package norterex;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.TrustManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class BitbucketSslConfig implements SslConfigProvider {

    /**
     * Handed unchanged to each FingerprintTrustManager; it may be null when the caller passes
     * null.
     */
    final FingerprintStore sslSettings;
    final DialogParent dialogParent;

    BitbucketSslConfig(FingerprintStore sslSettings, DialogParent credentials) {
        this.sslSettings = sslSettings;
        this.dialogParent = credentials;
    }

    @Override
    public TrustManager getTrustManager(@NotNull String urlString, @NotNull CancelCallback cancelCallback) {
        if(urlString == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else if(cancelCallback == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        } else {
            // A new trust manager is created for every call, so no trust state is held in this
            // object.
            return new FingerprintTrustManager("46:DE:34:E7:9B:18:CD:7F:AE:FD:8B:E3:BC:F4:1A:5E:38:D7:AC:24", urlString, true, this.sslSettings, this.dialogParent);
        }
    }

    @Override
    public HostnameVerifier getHostnameVerifier(@NotNull String url) {
        if(url == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            return HttpsURLConnection.getDefaultHostnameVerifier();
        }
    }

    @Override
    @Nullable
    public KeyManager getKeyManager(@NotNull String urlString, @NotNull CancelCallback cancelCallback) {
        if(urlString == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else if(cancelCallback == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        } else {
            return null;
        }
    }

    @Override
    public boolean isAllowed(@NotNull String s, @Nullable String s1) {
        if(s == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            return false;
        }
    }
}
