/*
 * Creates the client certificate dialog for getClientCertificate in SvnAuthenticationProvider and
 * hands it the provider's parent, credential store and UI context. The provider then reads the
 * finished ClientCertificateDialog2 from getConfirmedDialog.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class ClientCertificateDialogTask extends DialogTask {
    final SvnUrl url;
    final String realm;
    final String username;
    final PrivateKeyCredentials sslCredential;

    final /* synthetic */ SvnAuthenticationProvider owner;

    ClientCertificateDialogTask(final SvnAuthenticationProvider svnAuthenticationProvider,
                                final SvnUrl url, final String realm, final String username, final PrivateKeyCredentials sslCredential) {
        this.owner = svnAuthenticationProvider;
        this.url = url;
        // getClientCertificate passes its failure message second and the realm third. So the field
        // realm holds the message and username holds the realm, and createClientCertificateDialog
        // passes them on in that order as failureMessage and realm.
        this.realm = realm;
        this.username = username;
        this.sslCredential = sslCredential;
    }

    @NotNull
    protected ClientCertificateDialog2 createClientCertificateDialog() {
        final ClientCertificateDialog2 clientCertificateDialog = new ClientCertificateDialog2(this.url.toString(),
                this.realm, this.username, this.sslCredential, this.owner.parent, this.owner.credentialStore,
                this.owner.uiContext);
        if (clientCertificateDialog == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }

        return clientCertificateDialog;
    }

    @Override
    @NotNull
    protected BaseDialog createDialog() {
        final ClientCertificateDialog2 clientCertificateDialog = this.createClientCertificateDialog();
        if (clientCertificateDialog == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }

        return clientCertificateDialog;
    }
}
