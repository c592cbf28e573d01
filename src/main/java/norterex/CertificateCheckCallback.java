/*
 * Step in verifyThen's blank-token path: once storePassword on the certificate password store
 * succeeds, copies the certificate password field into the store and requests it, and
 * CertificateRunCallback finishes the chain.
 */
package norterex;

class CertificateCheckCallback extends ChangeSink
{
  final GitLabAccountPanel panel;
  final CredentialStore connector;
  final Hunk progress;
  final Runnable onDone;

  CertificateCheckCallback(GitLabAccountPanel owner, CredentialStore store, Hunk hunk, Runnable runnable)
  {
    this.panel = owner;
    this.connector = store;
    this.progress = hunk;
    this.onDone = runnable;
  }

  @Override
  public void onSuccess()
  {
    this.connector.setPassword(this.panel.certificatePasswordField.getValue());

    this.connector.requestPassword(this.progress, new CertificateRunCallback(this));
  }
}
