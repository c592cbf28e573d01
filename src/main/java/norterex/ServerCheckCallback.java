package norterex;

/**
 * Saves the typed token into the password store.
 */
class ServerCheckCallback extends CompletionCallback {

  final RepositoryFilter store;
  final ConnectionCheckRunnable parent;

  ServerCheckCallback(ConnectionCheckRunnable parent, RepositoryFilter store) {
    super();
    this.parent = parent;
    this.store = store;
  }

  @Override
  public void onComplete() {
    store.setAccount(parent.panel.tokenField.getValue());
    store.unlock(parent.options, new ServerSaveCallback(this));
  }
}
