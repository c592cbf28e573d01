/*
 * Pushes credentials typed into the panel into the settings' stores before running the wrapped
 * action. A non-empty token takes priority and goes through ServerCheckCallback, which later also
 * handles a certificate password. Otherwise a non-empty certificate password alone goes through
 * TokenCheckCallback. With neither, the action runs at once.
 */
package norterex;

class ConnectionCheckRunnable implements Runnable {

  final Runnable runnable;
  final GitHubSettings settings;
  final Hunk options;
  final GitHubPanel panel;

  ConnectionCheckRunnable(GitHubPanel panel, Runnable runnable, GitHubSettings settings, Hunk options) {
    super();
    this.panel = panel;
    this.runnable = runnable;
    this.settings = settings;
    this.options = options;
  }

  @Override
  public void run() {
    // Stores the entered token and certificate password before continuing
    if (!panel.tokenField.hasNoText()) {
      CredentialStore store = settings.getPasswordCredentials();
      store.storePassword(options, new ServerCheckCallback(this, store));
    } else if (panel.certificatePasswordField != null && !panel.certificatePasswordField.hasNoText()) {
      CredentialStore store = settings.getClientCertificatePassword();
      store.storePassword(options, new TokenCheckCallback(this, store));
    } else {
      runnable.run();
    }
  }
}
