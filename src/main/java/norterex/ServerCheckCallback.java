/*
 * First step of the token branch: on success, puts the panel's token into the token store and
 * requests the password, continuing in ServerSaveCallback.
 */
package norterex;

class ServerCheckCallback extends ChangeSink {

  final CredentialStore store;
  final ConnectionCheckRunnable parent;

  ServerCheckCallback(ConnectionCheckRunnable parent, CredentialStore store) {
    super();
    this.parent = parent;
    this.store = store;
  }

  @Override
  public void onSuccess() {
    store.setPassword(parent.panel.tokenField.getValue());
    store.requestPassword(parent.options, new ServerSaveCallback(this));
  }
}
