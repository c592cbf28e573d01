/*
 * Creates the SSH credentials dialog for getCredentials in SvnAuthenticationProvider, built around
 * the URL's host and prefilled from any stored SshCredentials. The provider's parent, credential
 * store, store context and UI context are passed through.
 */
package norterex;

import com.miratra.dvcs.transport.ssh.SshCredentials;
import com.miratra.dvcs.transport.ssh.SshCredentialsDialog;
import org.jetbrains.annotations.NotNull;

class SshLoginTask extends DialogTask {
    final SvnUrl url;
    final String realm;
    final String username;
    final SshCredentials sshConnection;

    final /* synthetic */ SvnAuthenticationProvider owner;

    SshLoginTask(final SvnAuthenticationProvider svnAuthenticationProvider,
                 final SvnUrl url, final String realm, final String username, final SshCredentials sshCredentials) {
        this.owner = svnAuthenticationProvider;
        this.url = url;
        // getCredentials passes the suggested user name second and the failure message third. So
        // the field realm holds the user name and username holds the message, and they reach
        // SshCredentialsDialog in that order.
        this.realm = realm;
        this.username = username;
        this.sshConnection = sshCredentials;
    }

    @NotNull
    protected SshCredentialsDialog createSshConnection() {
        // A URL without a host fails here in checkNotNull before any dialog is built.
        final String host = Assertions.checkNotNull(this.url.getHost());
        final SshCredentialsDialog sshCredentialsDialog = new SshCredentialsDialog(host, this.realm, this.username,
                this.sshConnection, this.owner.parent, this.owner.credentialStore, this.owner.credentialStore.getContext(), this.owner.uiContext);
        if (sshCredentialsDialog == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }

        return sshCredentialsDialog;
    }

    @Override
    @NotNull
    protected BaseDialog createDialog() {
        final SshCredentialsDialog sshCredentialsDialog = this.createSshConnection();
        if (sshCredentialsDialog == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }

        return sshCredentialsDialog;
    }
}
