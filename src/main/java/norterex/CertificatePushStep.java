/*
 * Certificate step after the account password: copies the certificate password field into its
 * store and requests it, reusing the first step's indicator, with CertificatePushDone as the last
 * callback.
 */
package norterex;

class CertificatePushStep extends ChangeSink {
  final CredentialStore task;
  final CertificateCheckDone parent;

  CertificatePushStep(CertificateCheckDone parent, CredentialStore task) {
    this.parent = parent;
    this.task = task;
  }

  @Override
  public void onSuccess() {
    this.task.setPassword(this.parent.parent.owner.certPasswordField.getValue());
    this.task.requestPassword( this.parent.parent.indicator, new CertificatePushDone(this ) );
  }
}
