package norterex;

/**
 * Second step of the certificate-only path: sets the typed password and unlocks the store to save
 * it.
 */
class TokenCheckCallback extends CompletionCallback {

  final RepositoryFilter store;
  final ConnectionCheckRunnable parent;

  TokenCheckCallback(ConnectionCheckRunnable parent, RepositoryFilter store) {
    super();
    this.parent = parent;
    this.store = store;
  }

  @Override
  public void onComplete() {
    store.setAccount(parent.panel.certificatePasswordField.getValue());
    store.unlock(parent.options, new TokenSaveCallback(this));
  }
}
