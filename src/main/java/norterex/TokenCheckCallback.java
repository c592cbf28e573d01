/*
 * Used when only a certificate password was entered: on success, copies that password into the
 * store and requests it, continuing in TokenSaveCallback.
 */
package norterex;

class TokenCheckCallback extends ChangeSink {

  final CredentialStore store;
  final ConnectionCheckRunnable parent;

  TokenCheckCallback(ConnectionCheckRunnable parent, CredentialStore store) {
    super();
    this.parent = parent;
    this.store = store;
  }

  @Override
  public void onSuccess() {
    store.setPassword(parent.panel.certificatePasswordField.getValue());
    store.requestPassword(parent.options, new TokenSaveCallback(this));
  }
}
