/*
 * Final step of the authorization chain: after the base handling, it runs the continuation passed
 * to BitbucketEditor.ensureAuthorized.
 */
package norterex;

class LoginCallbackDone extends ChangeSink {
  final LoginCallback2 parent;

  LoginCallbackDone(final LoginCallback2 parent) {
    this.parent = parent;
  }

  @Override
  public void onSuccess() {
    super.onSuccess();
    this.parent.callback.run();
  }
}
