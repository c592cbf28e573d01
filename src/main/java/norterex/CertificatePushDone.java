package norterex;

class CertificatePushDone extends CompletionCallback {
  final CertificatePushStep parent;

  CertificatePushDone(CertificatePushStep parent) {
    this.parent = parent;
  }

  @Override
  public void onComplete() {
    super.onComplete();
    // Runs the onSuccess of the original CertificatePushAction, three levels up.
    this.parent.parent.parent.onSuccess.run();
  }
}
