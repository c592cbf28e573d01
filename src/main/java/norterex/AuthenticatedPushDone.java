package norterex;

class AuthenticatedPushDone extends CompletionCallback {
  final AuthenticatedPushAction parent;

  AuthenticatedPushDone(AuthenticatedPushAction parent) {
    this.parent = parent;
  }

  @Override
  public void onComplete() {
    // The base completion must run before onSuccess is called.
    super.onComplete();
    parent.onSuccess.run();
  }
}
