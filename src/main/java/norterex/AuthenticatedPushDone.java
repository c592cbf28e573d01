/*
 * Last link of the certificate-only chain: after the base success handling it runs the onSuccess
 * Runnable held by its AuthenticatedPushAction.
 */
package norterex;

class AuthenticatedPushDone extends ChangeSink {
  final AuthenticatedPushAction parent;

  AuthenticatedPushDone(AuthenticatedPushAction parent) {
    this.parent = parent;
  }

  @Override
  public void onSuccess() {
    super.onSuccess();
    parent.onSuccess.run();
  }
}
