package norterex;

class CertificateCheckDone extends CompletionCallback {
  final CertificatePushAction parent;

  CertificateCheckDone(CertificatePushAction parent) {
    this.parent = parent;
  }

  @Override
  public void onComplete() {
    super.onComplete();
    // When no certificate password was entered, the chain ends after the account password.
    if( this.parent.owner.certPasswordField.hasNoText()) {
      this.parent.onSuccess.run();
    } else {
      final RepositoryFilter task = this.parent.pushData.getSslClientCertificatePassword();
      // A second authenticate/submit round follows for the certificate password.
      task.authenticate( this.parent.indicator, new CertificatePushStep(this, task ) );
    }

  }
}
