package norterex;

class CertificatePushStep extends CompletionCallback {
  final RepositoryFilter task;
  final CertificateCheckDone parent;

  CertificatePushStep(CertificateCheckDone parent, RepositoryFilter task) {
    this.parent = parent;
    this.task = task;
  }

  @Override
  public void onComplete() {
    // Reaches the editor through CertificateCheckDone and CertificatePushAction to read the
    // certificate password.
    this.task.setPassword(this.parent.parent.owner.certPasswordField.getValue());
    this.task.submit( this.parent.parent.indicator, new CertificatePushDone(this ) );
  }
}
