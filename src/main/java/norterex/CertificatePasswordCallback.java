/*
 * After the certificate-password store reports success, copies the panel's certificate password
 * into that store and requests the password through the options Hunk. The chain then continues in
 * CertificateSaveCallback.
 */
package norterex;

class CertificatePasswordCallback extends ChangeSink {

  final CredentialStore store;
  final ServerSaveCallback parent;

  CertificatePasswordCallback(ServerSaveCallback parent, CredentialStore store) {
    super();
    this.parent = parent;
    this.store = store;
  }

  @Override
  public void onSuccess() {
    store.setPassword(parent.parent.parent.panel.certificatePasswordField.getValue());
    store.requestPassword(parent.parent.parent.options, new CertificateSaveCallback(this));
  }
}
