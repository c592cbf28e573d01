/*
 * Supplies fixed connection settings for a client. The user name, password and key manager are set
 * once in the constructor and handed back unchanged for every URL. Each trust manager request
 * builds a new fingerprint-based trust manager from the stored configuration, fingerprint store
 * and dialog parent.
 */
package norterex;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.KeyManager;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509KeyManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class GitLabClientConfig extends SslConfig {
    final String username;
    final String password;
    /**
     * Source of the expected certificate fingerprint, read again each time a trust manager is
     * built.
     */
    final BitbucketConfig2 config;
    final FingerprintStore certificateProvider;
    final DialogParent parent;
    final X509KeyManager keyManager;

    GitLabClientConfig(String username, String password, BitbucketConfig2 config, FingerprintStore certificateProvider, DialogParent parent, X509KeyManager keyManager) {
        this.username = username;
        this.password = password;
        this.config = config;
        this.certificateProvider = certificateProvider;
        this.parent = parent;
        this.keyManager = keyManager;
    }

    @Override
    @NotNull
    public String getUserName(@NotNull String urlString) {
        // The URL is ignored, so every request gets the same user name; the password below works
        // the same way.
        return username;
    }

    @Override
    @NotNull
    public String getPassword(@NotNull String urlString) {
        return password;
    }

    @Override
    @Nullable
    public TrustManager getTrustManager(@NotNull String urlString, @NotNull CancelCallback cancelCallback) {
        // Builds a new trust manager on each call from the currently configured fingerprint, the
        // requested URL, the fingerprint store and the dialog parent; the cancel callback is not
        // used.
        return new FingerprintTrustManager(config.getFingerprint(), urlString, false, certificateProvider, parent);
    }

    @Override
    @Nullable
    public HostnameVerifier getHostnameVerifier(@NotNull String urlString) {
        return (hostname, session) -> true;
    }

    @Override
    @Nullable
    public KeyManager getKeyManager(@NotNull String urlString, @NotNull CancelCallback cancelCallback) {
        // Returns the same key manager for every URL; the constructor does not check it, so it may
        // be null.
        return keyManager;
    }

}
