/*
 * Gives an HTTP request its credentials and TLS helpers, each backed by the updater's
 * authenticator. Cancellation raised while fetching credentials becomes a JsonCancelledException.
 * The host check uses the platform default verifier, and both certificate callbacks store the
 * given alias and return true.
 */
package norterex;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.TrustManager;

import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;

class TlsCredentialsProvider implements RequestCredentials {

    final IssueUpdater updater;

    TlsCredentialsProvider(final IssueUpdater updater) {
        this.updater = updater;
    }

    @Override
    @NotNull
    @SneakyThrows
    public String getUserName(@NotNull final String server) {
        String nameField;
        try {
            // The user name is whatever the authenticator's getToken returns.
            nameField = updater.authenticator.getToken();
        } catch (TaskCancelledException e) {
            // SneakyThrows lets this checked exception escape without a throws clause.
            throw new JsonCancelledException();
        }

        return nameField;
    }

    @Override
    @NotNull
    public String getPassword(@NotNull final String server) throws JsonCancelledException {
        String password;
        try {
            if (false) throw (ProxyException) null;
            // The password is whatever the authenticator's getUserId returns.
            password = updater.authenticator.getUserId();
        } catch (ProxyException | TaskCancelledException e) {
            throw new JsonCancelledException();
        }

        return password;
    }

    @Override
    public TrustManager getTrustManager(@NotNull final String server, @NotNull final CancelCallback cancelCallback) {
        // Every call builds a new trust manager tied to the given cancel callback.
        return new ServerTrustManager(updater.authenticator, cancelCallback);
    }

    @Override
    public KeyManager getKeyManager(@NotNull final String server, @NotNull final CancelCallback cancelCallback) {
        return new ClientCertificateKeyManager(updater.authenticator, cancelCallback);
    }

    @Override
    public HostnameVerifier getHostnameVerifier(@NotNull final String server) {
        // Host names are checked by HttpsURLConnection's default verifier, not by the
        // authenticator.
        return HttpsURLConnection.getDefaultHostnameVerifier();
    }

    @Override
    public boolean isAllowed(@NotNull final String server, final String aliasName) {
        // Stores the alias as a session token; the result is true for every alias.
        updater.authenticator.storeSessionToken(aliasName);
        return true;
    }

    @Override
    public boolean requestCredentials(@NotNull final String server, final String aliasName) {
        // Stores the alias as a token; the result is true for every alias.
        updater.authenticator.storeToken(aliasName);
        return true;
    }
}
