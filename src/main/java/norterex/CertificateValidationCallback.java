/*
 * Step that follows the token request. It either finishes by running onDone or stores the
 * certificate password through CertificateLoadCallback.
 */
package norterex;

class CertificateValidationCallback extends ChangeSink
{
  final PrivateKeyCheckCallback check;

  CertificateValidationCallback(PrivateKeyCheckCallback check)
  {
    this.check = check;
  }

  @Override
  public void onSuccess()
  {
    super.onSuccess();

    if (this.check.panel.certificatePasswordField == null) {
      this.check.onDone.run();
      return;
    }

    // A disposed password field ends the chain without running onDone.
    if (this.check.panel.certificatePasswordField.getControl().isDisposed())
      return;
    if (this.check.panel.certificatePasswordField.hasNoText()) {
      this.check.onDone.run();
      return;
    }

    CredentialStore store = this.check.settings.getSslClientCertificatePassword();

    store.storePassword(this.check.progress, new CertificateLoadCallback(this, store));
  }
}
