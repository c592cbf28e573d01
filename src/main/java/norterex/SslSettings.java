/*
 * Holds fixed connection settings and hands them out through the RequestCredentials callbacks,
 * after rejecting a null url. The user name and password come from the host and label fields.
 * Credential prompts and permission checks answer false, and no hostname verifier is supplied.
 * Each getTrustManager call builds a new FingerprintTrustManager from the SNI name, the url, the
 * config's cloud flag, the fingerprint store and the dialog parent. getKeyManager returns the
 * stored key manager as it is.
 */
package norterex;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.KeyManager;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509KeyManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class SslSettings implements RequestCredentials {
    final String host;
    final String label;
    final String sniName;
    final GitHubConfig trustStoreSettings;
    final FingerprintStore logger;
    final DialogParent dialogParent;
    final X509KeyManager keyManager;

    /**
     * Stores each argument as given; the cache argument becomes dialogParent.
     */
    SslSettings(String host, String label, String sniName, GitHubConfig trustStoreSettings, FingerprintStore logger, DialogParent cache, X509KeyManager keyManager) {
        this.host = host;
        this.label = label;
        this.sniName = sniName;
        this.trustStoreSettings = trustStoreSettings;
        this.logger = logger;
        this.dialogParent = cache;
        this.keyManager = keyManager;
    }

    @Override
    @NotNull
    public String getUserName(@NotNull String url) {
        if (url == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        // The host field serves as the user name whatever url is passed; a null host ends in
        // IllegalStateException rather than a null return.
        String result = this.host;
        if (result == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null", new Object[0]));
        }
        return result;
    }

    @Override
    @NotNull
    public String getPassword(@NotNull String url) {
        if (url == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        // The label field serves as the password whatever url is passed; a null label ends in
        // IllegalStateException.
        String result = this.label;
        if (result == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null", new Object[0]));
        }
        return result;
    }

    @Override
    public boolean requestCredentials(@NotNull String url, String message) {
        if (url == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        // No prompt is shown, and callers always get false.
        return false;
    }

    @Override
    public boolean isAllowed(@NotNull String url, String message) {
        if (url == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        // Every url is answered with false, whatever the message.
        return false;
    }

    @Override
    @Nullable
    public TrustManager getTrustManager(@NotNull String url, @NotNull CancelCallback cancelCallback) {
        if (url == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        if (cancelCallback == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        }
        // A new trust manager is built on every call, and isCloud is read from the config at call
        // time, not at construction.
        return new FingerprintTrustManager(this.sniName, url, this.trustStoreSettings.isCloud(), this.logger, this.dialogParent);
    }

    @Override
    @Nullable
    public HostnameVerifier getHostnameVerifier(@NotNull String url) {
        if (url == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        // Null means these settings supply no hostname verifier of their own.
        return null;
    }

    @Override
    @Nullable
    public KeyManager getKeyManager(@NotNull String url, @NotNull CancelCallback cancelCallback) {
        if (url == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        if (cancelCallback == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        }
        // Returns whatever key manager was passed at construction, so it can be null.
        return this.keyManager;
    }
}
