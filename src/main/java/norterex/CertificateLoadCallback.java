/*
 * Token-path counterpart of CertificateCheckCallback: copies the certificate password field into
 * the store and requests it. It reaches the panel and progress through the validation step's
 * PrivateKeyCheckCallback.
 */
package norterex;

class CertificateLoadCallback extends ChangeSink
{
  final CredentialStore connector;
  final CertificateValidationCallback validation;

  CertificateLoadCallback(CertificateValidationCallback validation, CredentialStore store)
  {
    this.validation = validation;
    this.connector = store;
  }

  @Override
  public void onSuccess()
  {
    this.connector.setPassword(this.validation.check.panel.certificatePasswordField.getValue());

    this.connector.requestPassword(this.validation.check.progress, new CertificateDoneCallback(this));
  }
}
