package norterex;

/**
 * Passes the entered certificate password on and then runs the success callback.
 *
 */
class AuthenticatedPushAction extends CompletionCallback {
  final RepositoryFilter task;
  final Options indicator;
  final Runnable onSuccess;
  final BitbucketCredentialsEditor owner;

  AuthenticatedPushAction(BitbucketCredentialsEditor owner, RepositoryFilter task, Options indicator, Runnable onSuccess) {
    this.owner = owner;
    this.task = task;
    this.indicator = indicator;
    this.onSuccess = onSuccess;
  }

  @Override
  public void onComplete() {
    // The password is read when authentication finishes, not when the chain is built.
    this.task.setPassword(owner.certPasswordField.getValue());
    this.task.submit(this.indicator, new AuthenticatedPushDone(this ) );
  }
}
