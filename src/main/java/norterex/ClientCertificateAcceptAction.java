/*
 * Finishes a client certificate login once the passphrase store's requestPassword call reports
 * success: it attaches the chosen key to the dialog's credential and completes the dialog's
 * affirmation.
 */
package norterex;

class ClientCertificateAcceptAction extends ChangeSink {
    final KeyFileCredential certificate;

    final /* synthetic */ ClientCertificateDialog2 dialog;

    ClientCertificateAcceptAction(final ClientCertificateDialog2 dialog, final KeyFileCredential certificate) {
        this.dialog = dialog;
        this.certificate = certificate;
    }

    @Override
    public void onSuccess() {
        this.dialog.storedCredential.setPrivateKey(this.certificate);
        this.dialog.superOnOk();
    }
}
