package norterex;

/**
 * After the token is saved, continues with the certificate password when one was typed.
 */
class ServerSaveCallback extends CompletionCallback {

  final ServerCheckCallback parent;

  ServerSaveCallback(ServerCheckCallback parent) {
    super();
    this.parent = parent;
  }

  @Override
  public void onComplete() {
    super.onComplete();

    if (parent.parent.panel.certificatePasswordField == null) {
      parent.parent.runnable.run();
    } else if (parent.parent.panel.certificatePasswordField.getControl().isDisposed()) {
      return;
    } else if (parent.parent.panel.certificatePasswordField.hasNoText()) {
      parent.parent.runnable.run();
    } else {
      RepositoryFilter store = parent.parent.settings.getClientCertificatePassword();
      store.unlockIfNeeded(parent.parent.options, new CertificateCheckCallback2(this, store));
    }
  }
}
