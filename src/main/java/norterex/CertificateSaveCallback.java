/*
 * Ends the token-then-certificate branch by running the action held by the ConnectionCheckRunnable
 * four parent links up.
 */
package norterex;

class CertificateSaveCallback extends ChangeSink {

  final CertificatePasswordCallback parent;

  CertificateSaveCallback(CertificatePasswordCallback parent) {
    super();
    this.parent = parent;
  }

  @Override
  public void onSuccess() {
    super.onSuccess();

    parent.parent.parent.parent.runnable.run();
  }
}
