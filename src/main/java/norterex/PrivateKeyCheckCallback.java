/*
 * First step of verifyThen when a token is entered. After storePassword succeeds, copies the token
 * field into the store and requests it, then continues with CertificateValidationCallback, which
 * uses the kept settings.
 */
package norterex;

class PrivateKeyCheckCallback extends ChangeSink
{
  final CredentialStore connector;
  final Hunk progress;
  final Runnable onDone;
  final GitLabSettings settings;
  final GitLabAccountPanel panel;

  PrivateKeyCheckCallback(GitLabAccountPanel owner, CredentialStore store, Hunk hunk, Runnable runnable, GitLabSettings s)
  {
    this.panel = owner;
    this.connector = store;
    this.progress = hunk;
    this.onDone = runnable;
    this.settings = s;
  }

  @Override
  public void onSuccess()
  {
    this.connector.setPassword(this.panel.tokenField.getValue());

    this.connector.requestPassword(this.progress, new CertificateValidationCallback(this));
  }
}
