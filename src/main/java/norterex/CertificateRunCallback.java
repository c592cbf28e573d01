/*
 * Final step of the blank-token path: runs the caller's Runnable after the certificate password
 * request succeeds.
 */
package norterex;

class CertificateRunCallback extends ChangeSink
{
  final CertificateCheckCallback check;

  CertificateRunCallback(CertificateCheckCallback check)
  {
    this.check = check;
  }

  @Override
  public void onSuccess()
  {
    super.onSuccess();

    this.check.onDone.run();
  }
}
