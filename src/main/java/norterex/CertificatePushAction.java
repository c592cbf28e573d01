package norterex;

class CertificatePushAction extends CompletionCallback {
  final RepositoryFilter task;
  final Options indicator;
  final Runnable onSuccess;
  final StashSettings pushData;
  final BitbucketCredentialsEditor owner;

  CertificatePushAction(BitbucketCredentialsEditor owner, RepositoryFilter task, Options indicator, Runnable onSuccess, StashSettings pushData) {
    this.owner = owner;
    this.task = task;
    this.indicator = indicator;
    this.onSuccess = onSuccess;
    this.pushData = pushData;
  }

  @Override
  public void onComplete() {
    // Sets the account password after authentication and before the submit.
    this.task.setPassword(owner.passwordField.getValue());
    this.task.submit( this.indicator, new CertificateCheckDone(this ) );
  }
}
