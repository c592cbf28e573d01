/*
 * Runs after the account password step. With the certificate password field empty it runs the
 * caller's onSuccess at once; otherwise it takes the certificate store from the same settings and
 * continues through CertificatePushStep.
 */
package norterex;

class CertificateCheckDone extends ChangeSink {
  final CertificatePushAction parent;

  CertificateCheckDone(CertificatePushAction parent) {
    this.parent = parent;
  }

  @Override
  public void onSuccess() {
    super.onSuccess();
    if( this.parent.owner.certPasswordField.hasNoText()) {
      this.parent.onSuccess.run();
    } else {
      final CredentialStore task = this.parent.pushData.getSslClientCertificatePassword();
      task.storePassword( this.parent.indicator, new CertificatePushStep(this, task ) );
    }

  }
}
