/*
 * Ends the account-plus-certificate chain: parent.parent.parent walks CertificatePushStep,
 * CertificateCheckDone and CertificatePushAction to reach the caller's onSuccess.
 */
package norterex;

class CertificatePushDone extends ChangeSink {
  final CertificatePushStep parent;

  CertificatePushDone(CertificatePushStep parent) {
    this.parent = parent;
  }

  @Override
  public void onSuccess() {
    super.onSuccess();
    this.parent.parent.parent.onSuccess.run();
  }
}
