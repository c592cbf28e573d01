/*
 * After the token is saved, either finishes or moves on to the certificate password. It runs the
 * wrapped action when no certificate field exists or the field is empty, and stops without running
 * anything if the field was disposed. Otherwise it stores the certificate password via
 * CertificatePasswordCallback.
 */
package norterex;

class ServerSaveCallback extends ChangeSink {

  final ServerCheckCallback parent;

  ServerSaveCallback(ServerCheckCallback parent) {
    super();
    this.parent = parent;
  }

  @Override
  public void onSuccess() {
    super.onSuccess();

    if (parent.parent.panel.certificatePasswordField == null) {
      parent.parent.runnable.run();
    } else if (parent.parent.panel.certificatePasswordField.getControl().isDisposed()) {
      return;
    } else if (parent.parent.panel.certificatePasswordField.hasNoText()) {
      parent.parent.runnable.run();
    } else {
      CredentialStore store = parent.parent.settings.getClientCertificatePassword();
      store.storePassword(parent.parent.options, new CertificatePasswordCallback(this, store));
    }
  }
}
