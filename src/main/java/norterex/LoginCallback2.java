/*
 * Credential-store callback used by BitbucketEditor.ensureAuthorized once the password has been
 * stored. It copies the editor's token into the credentials, then requests the password and hands
 * over to LoginCallbackDone.
 */
package norterex;

class LoginCallback2 extends ChangeSink {
  final BitbucketSettings repository;
  final CredentialStore connection;
  final Hunk hook;
  final Runnable callback;
  final BitbucketEditor editor;

  LoginCallback2(final BitbucketEditor editor, final BitbucketSettings repository, final CredentialStore connection,
                 final Hunk hook, final Runnable callback) {
    this.editor = editor;
    this.repository = repository;
    this.connection = connection;
    this.hook = hook;
    this.callback = callback;
  }

  @Override
  public void onSuccess() {
    // A new token makes the settings pure API v2 and drops the old session before the new password
    // is set.
    if (this.editor.tokenChanged) {
      this.repository.markPurelyApiV2();
      this.repository.setSession((CredentialSession) null);
    }

    this.connection.setPassword(this.editor.tokenField.getValue());
    this.connection.requestPassword(this.hook, new LoginCallbackDone(this));
  }
}
