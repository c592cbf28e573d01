/*
 * Supplies per-connection credentials for REST requests. It carries a saved token, the server
 * configuration, a fingerprint store, a dialog parent and an optional client-certificate key
 * manager, and hands them out through the RequestCredentials callbacks. Only the certificate side
 * is answered: user name and password lookups throw, and every permission or credential query
 * returns false.
 */
package norterex;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.KeyManager;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509KeyManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class ConnectionContext implements RequestCredentials {

    final String token;
    final GitLabConfig config;
    final FingerprintStore fingerprintStore;
    final DialogParent dialogParent;
    final X509KeyManager keyManager;


    ConnectionContext(String token, GitLabConfig config, FingerprintStore fingerprintStore, DialogParent dialogParent, X509KeyManager keyManager) {
        this.token = token;
        this.config = config;
        this.fingerprintStore = fingerprintStore;
        this.dialogParent = dialogParent;
        this.keyManager = keyManager;
    }

    @Override
    @NotNull
    public String getUserName(@NotNull String targetServer) {
        throw new RegistrationException();
    }

    @Override
    @NotNull
    public String getPassword(@NotNull String targetServer) {
        throw new RegistrationException();
    }

    @Override
    public TrustManager getTrustManager(@NotNull String targetServer, @NotNull CancelCallback cancelCallback) {
        // A new FingerprintTrustManager is built on each call, so no trust state is kept between
        // calls here; the default-server flag comes from the config.
        return new FingerprintTrustManager(token, targetServer, config.isDefaultServer(), fingerprintStore, dialogParent);
    }

    @Nullable
    @Override
    public HostnameVerifier getHostnameVerifier(@NotNull String targetServer) {
        return null;
    }

    @Override
    @Nullable
    public KeyManager getKeyManager(@NotNull String targetServer, @NotNull CancelCallback cancelCallback) {
        // May be null, because GitLabClient.createConnectionContext passes null when no
        // certificate file is configured.
        return keyManager;
    }


    @Override
    public boolean isAllowed(@NotNull String targetServer, String ntlm) {
        return false;
    }

    @Override
    public boolean requestCredentials(@NotNull String targetServer, String value) {
        return false;
    }
}
