package norterex;

/**
 * Sets the typed certificate password after the token chain and saves it.
 */
class CertificateCheckCallback2 extends CompletionCallback {

  final RepositoryFilter store;
  final ServerSaveCallback parent;

  CertificateCheckCallback2(ServerSaveCallback parent, RepositoryFilter store) {
    super();
    this.parent = parent;
    this.store = store;
  }

  @Override
  public void onComplete() {
    store.setAccount(parent.parent.parent.panel.certificatePasswordField.getValue());
    store.unlock(parent.parent.parent.options, new CertificateSaveCallback(this));
  }
}
