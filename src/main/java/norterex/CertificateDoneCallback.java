/*
 * Last step of the token path when a certificate password was entered; it runs the onDone held by
 * PrivateKeyCheckCallback.
 */
package norterex;

class CertificateDoneCallback extends ChangeSink
{
  final CertificateLoadCallback load;

  CertificateDoneCallback(CertificateLoadCallback load)
  {
    this.load = load;
  }

  @Override
  public void onSuccess()
  {
    super.onSuccess();

    this.load.validation.check.onDone.run();
  }
}
