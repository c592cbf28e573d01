/*
 * First step of the account-password chain. After the connection store step succeeds, it copies
 * the password field into that store and requests it, with CertificateCheckDone next. pushData is
 * kept so the later step can fetch the certificate store.
 */
package norterex;

class CertificatePushAction extends ChangeSink {
  final CredentialStore task;
  final Hunk indicator;
  final Runnable onSuccess;
  final StashSettings pushData;
  final BitbucketCredentialsEditor owner;

  CertificatePushAction(BitbucketCredentialsEditor owner, CredentialStore task, Hunk indicator, Runnable onSuccess, StashSettings pushData) {
    this.owner = owner;
    this.task = task;
    this.indicator = indicator;
    this.onSuccess = onSuccess;
    this.pushData = pushData;
  }

  @Override
  public void onSuccess() {
    this.task.setPassword(owner.passwordField.getValue());
    this.task.requestPassword( this.indicator, new CertificateCheckDone(this ) );
  }
}
