/*
 * Step of the chain that checkCredentialsAndRun starts when only the certificate password was
 * entered. Once the store step it was handed to succeeds, it copies the certificate password field
 * into that CredentialStore, requests the password and passes AuthenticatedPushDone as the next
 * callback.
 */
package norterex;

/**
 * Passes the entered certificate password on and then runs the success callback.
 *
 */
class AuthenticatedPushAction extends ChangeSink {
  final CredentialStore task;
  final Hunk indicator;
  final Runnable onSuccess;
  final BitbucketCredentialsEditor owner;

  AuthenticatedPushAction(BitbucketCredentialsEditor owner, CredentialStore task, Hunk indicator, Runnable onSuccess) {
    this.owner = owner;
    this.task = task;
    this.indicator = indicator;
    this.onSuccess = onSuccess;
  }

  @Override
  public void onSuccess() {
    this.task.setPassword(owner.certPasswordField.getValue());
    // Reuses the indicator the caller passed to checkCredentialsAndRun.
    this.task.requestPassword(this.indicator, new AuthenticatedPushDone(this ) );
  }
}
